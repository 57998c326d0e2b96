/*
 * Shows power factor and displacement power factor for columns la, lb, lc and z, hiding columns
 * according to the meter's wiring type. resume first resets visibility through configViewsByTL and
 * then registers mReceiver on the host activity; pause unregisters it. Each broadcast carries one
 * serializable nested array, which atualizarTela checks level by level before copying it into the
 * views. Globais.TELA_FATOR_POTENCIA is set in init and cleared in destroy.
 */
package br.com.pelnovel.krondroid.activities.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Globais;

import java.io.Serializable;

public class FatorPotenciaFragment extends KFragment {

    private static final String TAG = "FatorPotenciaFragment ";
    private static final int LAYOUT = R.layout.fragment_fator_potencia;

    private Activity activity;

    /**
     * All arrays share column index 0..3 for la, lb, lc and z. The FP arrays hold the power factor
     * and the FPD arrays the displacement factor, each with a label, a value and an indicator
     * view.
     */
    private TextView[] tvFPFase = new TextView[4];
    private TextView[] tvFPDFase = new TextView[4];
    private TextView[] tvFPValor = new TextView[4];
    private TextView[] tvFPDValor = new TextView[4];
    private TextView[] tvFPMedida = new TextView[4];
    private TextView[] tvFPDMedida = new TextView[4];

    public static FatorPotenciaFragment newInstance() {
        final FatorPotenciaFragment fragment = new FatorPotenciaFragment();

        Bundle arguments = new Bundle();
        arguments.putString("ArgumentTag", TAG);
        arguments.putInt("ArgumentLayout", R.layout.fragment_fator_potencia);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    protected void init() {
        Globais.TELA_FATOR_POTENCIA = true;
        activity = getActivity();
    }

    @Override
    protected void instanceViews(View v) {
        //fatorPotencia
        tvFPFase[0] = (TextView) v.findViewById(R.id.tv_fp_la_fase);
        tvFPFase[1] = (TextView) v.findViewById(R.id.tv_fp_lb_fase);
        tvFPFase[2] = (TextView) v.findViewById(R.id.tv_fp_lc_fase);
        tvFPFase[3] = (TextView) v.findViewById(R.id.tv_fp_z_fase);

        tvFPValor[0] = (TextView) v.findViewById(R.id.tv_fp_la_valor);
        tvFPValor[1] = (TextView) v.findViewById(R.id.tv_fp_lb_valor);
        tvFPValor[2] = (TextView) v.findViewById(R.id.tv_fp_lc_valor);
        tvFPValor[3] = (TextView) v.findViewById(R.id.tv_fp_z_valor);

        tvFPMedida[0] = (TextView) v.findViewById(R.id.tv_fp_la_medida);
        tvFPMedida[1] = (TextView) v.findViewById(R.id.tv_fp_lb_medida);
        tvFPMedida[2] = (TextView) v.findViewById(R.id.tv_fp_lc_medida);
        tvFPMedida[3] = (TextView) v.findViewById(R.id.tv_fp_z_medida);


        //fatorPotenciaDeslocamento
        tvFPDFase[0] = (TextView) v.findViewById(R.id.tv_fpd_la_fase);
        tvFPDFase[1] = (TextView) v.findViewById(R.id.tv_fpd_lb_fase);
        tvFPDFase[2] = (TextView) v.findViewById(R.id.tv_fpd_lc_fase);
        tvFPDFase[3] = (TextView) v.findViewById(R.id.tv_fpd_z_fase);

        tvFPDValor[0] = (TextView) v.findViewById(R.id.tv_fpd_la_valor);
        tvFPDValor[1] = (TextView) v.findViewById(R.id.tv_fpd_lb_valor);
        tvFPDValor[2] = (TextView) v.findViewById(R.id.tv_fpd_lc_valor);
        tvFPDValor[3] = (TextView) v.findViewById(R.id.tv_fpd_z_valor);

        tvFPDMedida[0] = (TextView) v.findViewById(R.id.tv_fpd_la_medida);
        tvFPDMedida[1] = (TextView) v.findViewById(R.id.tv_fpd_lb_medida);
        tvFPDMedida[2] = (TextView) v.findViewById(R.id.tv_fpd_lc_medida);
        tvFPDMedida[3] = (TextView) v.findViewById(R.id.tv_fpd_z_medida);
    }

    @Override
    protected void resume() {
        configViewsByTL();
        registerBroadcasts();
    }

    @Override
    protected void pause() {
        // Pairs with registerBroadcasts in resume, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        activity.unregisterReceiver(mReceiver);
    }

    @Override
    protected void destroy() {
        Globais.TELA_FATOR_POTENCIA = false;
    }

    /**
     * Rebuilds visibility on every resume starting from all visible, so a change in Medidor.TL
     * between resumes never leaves earlier hidden columns behind. Demo mode forces TL to 0, which
     * takes the default branch.
     */
    private void configViewsByTL() {
        int TL;

        if (Globais.demo) {
            TL = 0;
        } else {
            TL = Medidor.TL;
        }

        //fatorPotencia
        for (int i = 0; i < 4; i++) {
            tvFPFase[i].setVisibility(View.VISIBLE);
            tvFPDFase[i].setVisibility(View.VISIBLE);
            tvFPValor[i].setVisibility(View.VISIBLE);
            tvFPDValor[i].setVisibility(View.VISIBLE);

            // Unit views are INVISIBLE rather than GONE, so they keep their space in the layout;
            // only the total column (z) shows Cap/Ind.
            tvFPMedida[i].setVisibility(i < 3 ? View.INVISIBLE : View.VISIBLE);
            tvFPDMedida[i].setVisibility(i < 3 ? View.INVISIBLE : View.VISIBLE);
        }

        // Case 2 has no break and runs on into case 1. TL 2 hides column 2, then case 1 hides
        // columns 1 and 3, leaving only column 0 with its indicator invisible. TL 1 hides columns
        // 1 and 3, leaving columns 0 and 2. Any other TL keeps all four columns, with only the z
        // indicator shown.
        switch (TL) {
            case 2:
            	tvFPFase[2].setVisibility(View.GONE);
                tvFPDFase[2].setVisibility(View.GONE);
                tvFPValor[2].setVisibility(View.GONE);
                tvFPDValor[2].setVisibility(View.GONE);

                tvFPMedida[0].setVisibility(View.INVISIBLE);
                tvFPMedida[1].setVisibility(View.INVISIBLE);
                tvFPMedida[3].setVisibility(View.INVISIBLE);

                tvFPDMedida[0].setVisibility(View.INVISIBLE);
                tvFPDMedida[1].setVisibility(View.INVISIBLE);
                tvFPDMedida[3].setVisibility(View.INVISIBLE);
                tvFPMedida[2].setVisibility(View.GONE);
                tvFPDMedida[2].setVisibility(View.GONE);
                
            case 1:
                tvFPFase[1].setVisibility(View.GONE);
                tvFPDFase[1].setVisibility(View.GONE);
                tvFPValor[1].setVisibility(View.GONE);
                tvFPDValor[1].setVisibility(View.GONE);

                tvFPMedida[1].setVisibility(View.GONE);
                tvFPDMedida[1].setVisibility(View.GONE);

                tvFPMedida[0].setVisibility(View.INVISIBLE);
                tvFPMedida[2].setVisibility(View.INVISIBLE);
                tvFPMedida[3].setVisibility(View.INVISIBLE);

                tvFPDMedida[0].setVisibility(View.INVISIBLE);
                tvFPDMedida[2].setVisibility(View.INVISIBLE);
                tvFPDMedida[3].setVisibility(View.INVISIBLE);
                
                // Column z is removed here as well, so a TL of 1 or 2 shows no total column.
                tvFPFase[3].setVisibility(View.GONE);
                tvFPDFase[3].setVisibility(View.GONE);
                tvFPValor[3].setVisibility(View.GONE);
                tvFPDValor[3].setVisibility(View.GONE);

                tvFPMedida[3].setVisibility(View.GONE);
                tvFPDMedida[3].setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void registerBroadcasts() {
        IntentFilter filters = new IntentFilter("br.com.pelnovel.krondroid.activities.FatorPotencia");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The not-exported flag, available from Android 13, limits delivery to this app's own
            // broadcasts. Older versions use the two-argument call.
            activity.registerReceiver(mReceiver, filters, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mReceiver, filters);
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String rec = intent.getAction();
            if (rec.equals("br.com.pelnovel.krondroid.activities.FatorPotencia")) {
                // The key text names the expected shape. The first index picks power factor (0) or
                // displacement (1), the second picks reading (0) or indicator (1), and the third
                // picks the column.
                Serializable valores = intent.getSerializableExtra("valores em matriz[2][2][4] do fator de potência");
                atualizarTela(valores);
            }
        }
    };

    /**
     * Checks each level instead of casting once: a genuine String[][][] passes every instanceof
     * test, and so does an Object[] of Object[] of String[]. The method returns without touching
     * any view if the extra is null, any level has another type, or there are fewer than two outer
     * entries, fewer than two inner ones or fewer than four strings.
     */
    private void atualizarTela(Serializable values) {
        final int fp = 0;
        final int fpDesloc = 1;
        final int leitura = 0;
        final int indicador = 1;

        //converte serializable de volta para objeto
        if (!(values instanceof Object[])) {
            return;
        }
        Object[] valor = (Object[]) values;
        Object[][] valore = new Object[valor.length][];

        int i = 0;
        for (i = 0; i < valore.length; i++) {
            if (!(valor[i] instanceof Object[])) {
                return;
            }
            valore[i] = (Object[]) valor[i];
        }

        String[][][] stringFP = new String[valore.length][][];

        for ( i = 0; i < stringFP.length; i++) {
            stringFP[i] = new String[valore[i].length][];

            for (int j = 0; j < valore[i].length; j++) {
                if (!(valore[i][j] instanceof String[])) {
                    return;
                }
                stringFP[i][j] = (String[]) valore[i][j];
            }
        }

        if (stringFP.length < 2) {
            return;
        }
        // Only the first two entries at each level and the first four strings are used. Longer
        // arrays pass, and their extra items are ignored.
        for (i = 0; i < 2; i++) {
            if (stringFP[i].length < 2 || stringFP[i][leitura].length < 4 || stringFP[i][indicador].length < 4) {
                return;
            }
        }

        // Example: stringFP[1][1][3] is the displacement indicator for column z and goes to
        // tvFPDMedida[3]. For columns 0 to 2 the indicator text is still set, even though
        // configViewsByTL keeps those views invisible or gone.
        for (i = 0; i < 4; i++) {
            tvFPValor[i].setText(stringFP[fp][leitura][i]);
            tvFPMedida[i].setText(stringFP[fp][indicador][i]);

            tvFPDValor[i].setText(stringFP[fpDesloc][leitura][i]);
            tvFPDMedida[i].setText(stringFP[fpDesloc][indicador][i]);
        }
    }
}
