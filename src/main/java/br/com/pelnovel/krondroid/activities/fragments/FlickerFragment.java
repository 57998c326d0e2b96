/*
 * Shows PST and PLT flicker values for three voltage channels, with channel labels and visible
 * columns set by the meter's wiring type. instanceViews binds a label and a value view per channel
 * for each quantity and blanks the values. resume relabels and hides columns through
 * configViewsByTL, then registers mReceiver on the host activity; pause unregisters it. Each
 * broadcast carries six string extras, copied into the value views. Globais.TELA_FLICKER is set in
 * init and cleared in destroy.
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

public class FlickerFragment extends KFragment {

    private static final String TAG = "FlickerFragment ";
    private static final int LAYOUT = R.layout.fragment_flicker;

    private Activity activity;

    /**
     * In every array, index 0..2 is the first, second and third voltage channel, and atualizarTela
     * writes V1, V2 and V3 to those indexes.
     */
    private TextView[] tvFasePST = new TextView[3];
    private TextView[] tvFasePLT = new TextView[3];
    private TextView[] tvValorPST = new TextView[3];
    private TextView[] tvValorPLT = new TextView[3];

    public static FlickerFragment newInstance() {
        final FlickerFragment fragment = new FlickerFragment();

        Bundle arguments = new Bundle();
        arguments.putString("ArgumentTag", TAG);
        arguments.putInt("ArgumentLayout", R.layout.fragment_flicker);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    protected void init() {
        Globais.TELA_FLICKER = true;

        activity = getActivity();
    }

    @Override
    protected void instanceViews(View v) {
        //PST
        tvFasePST[0] = (TextView) v.findViewById(R.id.tv_pst_fase_va);
        tvFasePST[1] = (TextView) v.findViewById(R.id.tv_pst_fase_vb);
        tvFasePST[2] = (TextView) v.findViewById(R.id.tv_pst_fase_vc);

        tvValorPST[0] = (TextView) v.findViewById(R.id.tv_pst_valor_va);
        tvValorPST[1] = (TextView) v.findViewById(R.id.tv_pst_valor_vb);
        tvValorPST[2] = (TextView) v.findViewById(R.id.tv_pst_valor_vc);

        //PLT
        tvFasePLT[0] = (TextView) v.findViewById(R.id.tv_plt_fase_va);
        tvFasePLT[1] = (TextView) v.findViewById(R.id.tv_plt_fase_vb);
        tvFasePLT[2] = (TextView) v.findViewById(R.id.tv_plt_fase_vc);

        tvValorPLT[0] = (TextView) v.findViewById(R.id.tv_plt_valor_va);
        tvValorPLT[1] = (TextView) v.findViewById(R.id.tv_plt_valor_vb);
        tvValorPLT[2] = (TextView) v.findViewById(R.id.tv_plt_valor_vc);

        // Value views show blank text until the first broadcast fills them.
        for (int i = 0; i < 3; i++) {
            tvValorPST[i].setText(" ");
            tvValorPLT[i].setText(" ");
        }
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
        Globais.TELA_FLICKER = false;
    }

    /**
     * Resets all views to visible on each resume before hiding any, so a changed Medidor.TL is
     * fully reapplied. Demo mode forces tl to 0, which keeps all three channels.
     */
    private void configViewsByTL() {
        int tl;

        if (Globais.demo) {
            tl = 0;
        } else {
            tl = Medidor.TL;
        }

        for (int i = 0; i < 3; i++) {
            tvFasePST[i].setVisibility(View.VISIBLE);
            tvFasePLT[i].setVisibility(View.VISIBLE);
            tvValorPST[i].setVisibility(View.VISIBLE);
            tvValorPLT[i].setVisibility(View.VISIBLE);
        }

        // TL 48 or 49 labels the channels as line pairs and keeps all three columns. The switch
        // below runs only for other values.
        if (tl == 48 || tl == 49) {
            tvFasePST[0].setText("Vab");
            tvFasePST[1].setText("Vbc");
            tvFasePST[2].setText("Vca");

            tvFasePLT[0].setText("Vab");
            tvFasePLT[1].setText("Vbc");
            tvFasePLT[2].setText("Vca");
        } else {
            tvFasePST[0].setText("Va");
            tvFasePST[1].setText("Vb");
            tvFasePST[2].setText("Vc");

            tvFasePLT[0].setText("Va");
            tvFasePLT[1].setText("Vb");
            tvFasePLT[2].setText("Vc");

            // Case 2 has no break and falls into case 1. TL 2 hides columns 2 and 1 and shows only
            // the first channel. TL 1 hides only column 1, leaving the first and third. Any other
            // value shows all three.
            switch (tl) {
                case 2:
                    tvFasePST[2].setVisibility(View.GONE);
                    tvFasePLT[2].setVisibility(View.GONE);

                    tvValorPST[2].setVisibility(View.GONE);
                    tvValorPLT[2].setVisibility(View.GONE);

                case 1:
                    tvFasePST[1].setVisibility(View.GONE);
                    tvFasePLT[1].setVisibility(View.GONE);

                    tvValorPST[1].setVisibility(View.GONE);
                    tvValorPLT[1].setVisibility(View.GONE);
                default:
                    break;
            }
        }
    }

    private void registerBroadcasts() {
        IntentFilter filters = new IntentFilter("br.com.pelnovel.krondroid.activities.Flicker");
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
            if (rec.equals("br.com.pelnovel.krondroid.activities.Flicker")) {
                String pstv1 = intent.getStringExtra("atualizacaoFlickerPstV1");
                String pstv2 = intent.getStringExtra("atualizacaoFlickerPstV2");
                String pstv3 = intent.getStringExtra("atualizacaoFlickerPstV3");
                String pltv1 = intent.getStringExtra("atualizacaoFlickerPltV1");
                String pltv2 = intent.getStringExtra("atualizacaoFlickerPltV2");
                String pltv3 = intent.getStringExtra("atualizacaoFlickerPltV3");
                atualizarTela(pstv1, pstv2, pstv3, pltv1, pltv2, pltv3);
            }
        }
    };

    /**
     * Assumes instanceViews has filled both arrays, since it writes through them with no null
     * checks. A missing extra reaches setText as null.
     */
    private void atualizarTela(String pstV1, String pstV2, String pstV3, String pltV1, String pltV2, String pltV3) {
        tvValorPST[0].setText(pstV1);
        tvValorPST[1].setText(pstV2);
        tvValorPST[2].setText(pstV3);

        tvValorPLT[0].setText(pltV1);
        tvValorPLT[1].setText(pltV2);
        tvValorPLT[2].setText(pltV3);
    }

}
