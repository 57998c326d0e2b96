/*
 * Draws a phasor diagram of three voltages and three currents. Each one is a PhasorLine with
 * matching angle, value and phase-label text views, indexed 0 to 2 for voltages and 3 to 5 for
 * currents. Each resume registers the broadcast receiver and rebuilds visibility, labels and the
 * selectable parameter list from the meter connection type Medidor.TL. Broadcasts carry twelve
 * floats that atualizarTela scales and draws. The options-menu dialog lets the user hide or show
 * individual phasors, using the arr and status arrays that configureViewsByTL builds. init raises
 * the global TELA_DIAGRAMA_FASORIAL flag and destroy lowers it.
 */
package br.com.pelnovel.krondroid.activities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.components.PhasorLine;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;

import java.util.Arrays;

public class DiagramaFasorialFragment extends KFragment {
    private final static String TAG = "DiagramaFasorialFragment ";
    private final static int LAYOUT = R.layout.fragment_diagrama_fasorial;


    private Activity activity;

    /**
     * Dialog entries and their checked states for the current connection type. Both are rebuilt on
     * every resume, and status indexes line up with arr, not with the view arrays.
     */
    private String[] arr;
    private boolean[] status;

    private int azul;
    private int azulSecundario;

    /**
     * The four view arrays share one index scheme: 0, 1 and 2 are phases a, b and c of voltage,
     * and 3, 4 and 5 are the same phases of current.
     */
    private PhasorLine[] phLine = new PhasorLine[6];

    private TextView[] tvFases = new TextView[6];
    private TextView[] tvAngulos = new TextView[6];
    private TextView[] tvValores = new TextView[6];

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment DiagramaFasorialFragment.
     */
    public static DiagramaFasorialFragment newInstance() {
        DiagramaFasorialFragment fragment = new DiagramaFasorialFragment();
        Bundle args = new Bundle();
        args.putString("ArgumentTag", TAG);
        args.putInt("ArgumentLayout", LAYOUT);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_diagrama_fasorial, menu);
    }


    @Override
    protected void init() {
        Globais.TELA_DIAGRAMA_FASORIAL = true;

        this.activity = getActivity();

        setHasOptionsMenu(true);
    }

    /******************** View Instances ********************/
    /***
     * Instantiate and setup the view parameters
     *
     * @param v     View object that holds all the respected elements inside.
     */
    @Override
    protected void instanceViews(View v) {
        // Each current phasor reuses the voltage hue of its phase. The current blue is the same
        // blue with an alpha of 80 out of 255.
        azul = Color.rgb(20, 148, 252);
        azulSecundario = Color.argb(80, 20, 148, 252);

        phLine[0] = v.findViewById(R.id.pl_fase_va);
        phLine[1] = v.findViewById(R.id.pl_fase_vb);
        phLine[2] = v.findViewById(R.id.pl_fase_vc);
        phLine[3] = v.findViewById(R.id.pl_fase_ia);
        phLine[4] = v.findViewById(R.id.pl_fase_ib);
        phLine[5] = v.findViewById(R.id.pl_fase_ic);

        phLine[0].setColor(azul);
        phLine[1].setColor(Globais.CORES_BRANCO);
        phLine[2].setColor(Globais.CORES_VERMELHO);
        phLine[3].setColor(azulSecundario);
        phLine[4].setColor(Globais.CORES_BRANCO_SECUNDARIO);
        phLine[5].setColor(Globais.CORES_VERMELHO_SECUNDARIO);

        phLine[0].setRadiusSize(20);
        phLine[1].setRadiusSize(24);
        phLine[2].setRadiusSize(31);
        phLine[3].setRadiusSize(20);
        phLine[4].setRadiusSize(28);
        phLine[5].setRadiusSize(50);

        tvAngulos[0] = v.findViewById(R.id.tv_angulo_va);
        tvAngulos[1] = v.findViewById(R.id.tv_angulo_vb);
        tvAngulos[2] = v.findViewById(R.id.tv_angulo_vc);
        tvAngulos[3] = v.findViewById(R.id.tv_angulo_ia);
        tvAngulos[4] = v.findViewById(R.id.tv_angulo_ib);
        tvAngulos[5] = v.findViewById(R.id.tv_angulo_ic);

        tvAngulos[0].setTextColor(azul);
        tvAngulos[1].setTextColor(Globais.CORES_BRANCO);
        tvAngulos[2].setTextColor(Globais.CORES_VERMELHO);
        tvAngulos[3].setTextColor(azulSecundario);
        tvAngulos[4].setTextColor(Globais.CORES_BRANCO_SECUNDARIO);
        tvAngulos[5].setTextColor(Globais.CORES_VERMELHO_SECUNDARIO);

        tvValores[0] = v.findViewById(R.id.tv_valor_va);
        tvValores[1] = v.findViewById(R.id.tv_valor_vb);
        tvValores[2] = v.findViewById(R.id.tv_valor_vc);
        tvValores[3] = v.findViewById(R.id.tv_valor_ia);
        tvValores[4] = v.findViewById(R.id.tv_valor_ib);
        tvValores[5] = v.findViewById(R.id.tv_valor_ic);

        tvValores[0].setTextColor(azul);
        tvValores[1].setTextColor(Globais.CORES_BRANCO);
        tvValores[2].setTextColor(Globais.CORES_VERMELHO);
        tvValores[3].setTextColor(azulSecundario);
        tvValores[4].setTextColor(Globais.CORES_BRANCO_SECUNDARIO);
        tvValores[5].setTextColor(Globais.CORES_VERMELHO_SECUNDARIO);

        // bringToFront moves each phasor to the top of its parent's drawing order, so other views
        // drawn in the same parent do not cover it.
        for(int i = 0; i < 6; i++){
            phLine[i].bringToFront();
        }

        // Only the phase-a labels get a colour here; the b and c labels keep whatever text colour
        // they already have.
        tvFases[0] = v.findViewById(R.id.tv_fase_va);
        tvFases[0].setTextColor(azul);
        tvFases[1] = v.findViewById(R.id.tv_fase_vb);
        tvFases[2] = v.findViewById(R.id.tv_fase_vc);
        tvFases[3] = v.findViewById(R.id.tv_fase_ia);
        tvFases[3].setTextColor(azulSecundario);
        tvFases[4] = v.findViewById(R.id.tv_fase_ib);
        tvFases[5] = v.findViewById(R.id.tv_fase_ic);
    }


    /******************** Lifecycle ********************/
    /***
     * Custom resume method instead of Activity.onResume()
     */
    @Override
    protected void resume() {
        registerBroadcasts();

        // Runs on every resume, so a change of Medidor.TL while paused is picked up and every
        // choice made earlier in the dialog is reset to visible.
        configureViewsByTL(Medidor.TL);
    }

    /***
     * Custom pause method instead of Activity.onPause()
     */
    @Override
    protected void pause() {
        // Must follow a matching resume, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        activity.unregisterReceiver(mReceiver);
    }

    /***
     * Custom destroy method instead of Activity.onDestroy()
     */
    @Override
    protected void destroy() {
        Globais.TELA_DIAGRAMA_FASORIAL = false;
    }


    /******************** Options Menu ********************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            case R.id.diagrama_fasorial_parametros:
                mostrarLista();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }


    /******************** Methods ********************/
    /***
     * Shows the phasors, labels and options that apply to the given connection type.
     *
     * @param TL    connection type of the meter
     */
    private void configureViewsByTL(int TL){
        // Starts from a fully visible state, including the parent containers that
        // configurarParametros hides, so nothing hidden by a previous connection type or by the
        // dialog carries over.
        for(int i = 0; i < 6; i++) {
            phLine[i].setVisibility(View.VISIBLE);
            tvAngulos[i].setVisibility(View.VISIBLE);
            tvValores[i].setVisibility(View.VISIBLE);
            tvFases[i].setVisibility(View.VISIBLE);

            changeVisibility(phLine[i], true);

            changeVisibility((View) tvAngulos[i].getParent(), true);
            changeVisibility((View) tvValores[i].getParent(), true);
            changeVisibility((View) tvFases[i].getParent(), true);
        }

        // Type 1 hides phase b for both voltage and current (indices 1 and 4), leaving va and vc
        // labelled.
        if (TL == 1) {
            arr = getResources().getStringArray(R.array.diagrama_parametros_tl01);
            status = new boolean[arr.length];
            Arrays.fill(status, true);

            String va = getString(R.string.leg_tensao_va);
            String vc = getString(R.string.leg_tensao_vc);

            tvFases[0].setText(va + ": ");
            tvFases[2].setText(vc + ": ");

            phLine[1].setVisibility(View.GONE);
            tvAngulos[1].setVisibility(View.GONE);
            tvValores[1].setVisibility(View.GONE);
            tvFases[1].setVisibility(View.GONE);

            phLine[4].setVisibility(View.GONE);
            tvAngulos[4].setVisibility(View.GONE);
            tvValores[4].setVisibility(View.GONE);
            tvFases[4].setVisibility(View.GONE);
        } else if (TL == 2) {
            arr = getResources().getStringArray(R.array.diagrama_parametros_tl02);
            status = new boolean[arr.length];
            Arrays.fill(status, true);

            String va = getString(R.string.leg_tensao_va);
            String vc = getString(R.string.leg_tensao_vc);

            tvFases[0].setText(va + ": ");
            tvFases[2].setText(vc + ": ");

            phLine[0].setVisibility(View.VISIBLE);
            tvAngulos[0].setVisibility(View.VISIBLE);
            tvValores[0].setVisibility(View.VISIBLE);

            phLine[1].setVisibility(View.GONE);
            tvAngulos[1].setVisibility(View.GONE);
            tvValores[1].setVisibility(View.GONE);

            phLine[2].setVisibility(View.GONE);
            tvAngulos[2].setVisibility(View.GONE);
            tvValores[2].setVisibility(View.GONE);
            tvFases[1].setVisibility(View.GONE);
            tvFases[2].setVisibility(View.GONE);

            phLine[3].setVisibility(View.VISIBLE);
            tvAngulos[3].setVisibility(View.VISIBLE);
            tvValores[3].setVisibility(View.VISIBLE);

            phLine[4].setVisibility(View.GONE);
            tvAngulos[4].setVisibility(View.GONE);
            tvValores[4].setVisibility(View.GONE);

            phLine[5].setVisibility(View.GONE);
            tvAngulos[5].setVisibility(View.GONE);
            tvValores[5].setVisibility(View.GONE);
            tvFases[4].setVisibility(View.GONE);
            tvFases[5].setVisibility(View.GONE);
        } else if ((TL == 48) || (TL == 49)) {
            arr = getResources().getStringArray(R.array.diagrama_parametros_tl48);
            status = new boolean[arr.length];
            Arrays.fill(status, true);

            String vab = getString(R.string.leg_tensao_vab);
            String vbc = getString(R.string.leg_tensao_vbc);
            String vca = getString(R.string.leg_tensao_vca);

            tvFases[0].setText(vab + ": ");
            tvFases[1].setText(vbc + ": ");
            tvFases[2].setText(vca + ": ");
        } else {
            arr = getResources().getStringArray(R.array.diagrama_parametros_tl00);
            status = new boolean[arr.length];
            Arrays.fill(status, true);

            String va = getString(R.string.leg_tensao_va);
            String vb = getString(R.string.leg_tensao_vb);
            String vc = getString(R.string.leg_tensao_vc);

            tvFases[0].setText(va + ": ");
            tvFases[1].setText(vb + ": ");
            tvFases[2].setText(vc + ": ");
        }
    }

    /**
     * Lists each arr entry as a checkbox, prefixed with the mostrar string and checked according
     * to status. arr is set only by configureViewsByTL, so this dialog relies on resume having run
     * first.
     */
    private void mostrarLista() {
        String[] aux = new String[arr.length];
        String mostrar = getString(R.string.mostrar) + " ";

        for (int i = 0; i < arr.length; i++) {
            aux[i] = mostrar + arr[i];
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        DialogInterface.OnMultiChoiceClickListener multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                configurarParametros(which, isChecked);
            }
        };

        dialog.setNeutralButton(android.R.string.ok, null);
        // Each toggle takes effect at once through configurarParametros. The neutral OK button has
        // no listener and only closes the dialog.
        dialog.setMultiChoiceItems(aux, status, multiChoiceListener);
        dialog.show();
    }

    /**
     * Records the choice in status, then maps the dialog index to view indices for the current
     * type. With types 0, 48 and 49 the index is used as is. With type 1, entries 0 to 3 map to
     * views 0, 2, 3 and 5, skipping the hidden phase b. With type 2, entries 0 and 1 map to views
     * 0 and 3. For any other type only status changes. Medidor.TL is read again here, so the
     * mapping assumes it still matches the type arr was built for.
     */
    private void configurarParametros(int i, boolean visivel) {
        status[i] = visivel;

        switch (Medidor.TL) {
            case 0:
            case 48:
            case 49:
                // Text views are hidden through their parents, so the whole row disappears, not
                // just the text.
                changeVisibility(phLine[i], visivel);

                changeVisibility((View) tvAngulos[i].getParent(), visivel);
                changeVisibility((View) tvValores[i].getParent(), visivel);
                changeVisibility((View) tvFases[i].getParent(), visivel);
                break;
            case 1:
                switch (i) {
                    case 0:
                        changeVisibility(phLine[i], visivel);

                        changeVisibility((View) tvAngulos[i].getParent(), visivel);
                        changeVisibility((View) tvValores[i].getParent(), visivel);
                        changeVisibility((View) tvFases[i].getParent(), visivel);
                        break;
                    case 1:
                        changeVisibility(phLine[2], visivel);

                        changeVisibility((View) tvAngulos[2].getParent(), visivel);
                        changeVisibility((View) tvValores[2].getParent(), visivel);
                        changeVisibility((View) tvFases[2].getParent(), visivel);
                        break;
                    case 2:
                        changeVisibility(phLine[3], visivel);

                        changeVisibility((View) tvAngulos[3].getParent(), visivel);
                        changeVisibility((View) tvValores[3].getParent(), visivel);
                        changeVisibility((View) tvFases[3].getParent(), visivel);
                        break;
                    case 3:
                        changeVisibility(phLine[5], visivel);

                        changeVisibility((View) tvAngulos[5].getParent(), visivel);
                        changeVisibility((View) tvValores[5].getParent(), visivel);
                        changeVisibility((View) tvFases[5].getParent(), visivel);
                        break;
                }
                break;
            case 2:
                switch (i) {
                    case 0:
                        changeVisibility(phLine[i], visivel);

                        changeVisibility((View) tvAngulos[i].getParent(), visivel);
                        changeVisibility((View) tvValores[i].getParent(), visivel);
                        changeVisibility((View) tvFases[i].getParent(), visivel);
                        break;
                    case 1:
                        changeVisibility(phLine[3], visivel);

                        changeVisibility((View) tvAngulos[3].getParent(), visivel);
                        changeVisibility((View) tvValores[3].getParent(), visivel);
                        changeVisibility((View) tvFases[3].getParent(), visivel);
                        break;
                }
                break;
        }
    }

    /**
     * Null views are skipped, which covers a text view whose getParent returns null.
     */
    private void changeVisibility(View v, boolean visivel){
        if(v != null){
            v.setVisibility(visivel ? View.VISIBLE : View.GONE);
        }
    }


    /******************** Broadcast ********************/
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("br.com.pelnovel.krondroid.activities.DiagramaFasorial")) {
                // Missing extras default to 0, so a partial broadcast draws the absent phasors
                // with zero angle and zero amplitude.
                float AngV1 = intent.getFloatExtra("AngV1", 0);
                float AngV2 = intent.getFloatExtra("AngV2", 0);
                float AngV3 = intent.getFloatExtra("AngV3", 0);

                float AngI1 = intent.getFloatExtra("AngI1", 0);
                float AngI2 = intent.getFloatExtra("AngI2", 0);
                float AngI3 = intent.getFloatExtra("AngI3", 0);

                float V1 = intent.getFloatExtra("V1", 0);
                float V2 = intent.getFloatExtra("V2", 0);
                float V3 = intent.getFloatExtra("V3", 0);

                float I1 = intent.getFloatExtra("I1", 0);
                float I2 = intent.getFloatExtra("I2", 0);
                float I3 = intent.getFloatExtra("I3", 0);

                atualizarTela(AngV1, AngV2, AngV3, AngI1, AngI2, AngI3,
                        V1, V2, V3, I1, I2, I3);
            }
        }
    };

    private void registerBroadcasts() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("br.com.pelnovel.krondroid.activities.DiagramaFasorial");

        activity.registerReceiver(mReceiver, intentFilter);
    }


    /**
     * Draws all six phasors, including hidden ones, and fills in their text. All voltage lines
     * share a base of 1.2 times the largest voltage, and all current lines share a base of 1.2
     * times the largest current. For example, voltages of 220, 218 and 221 give every voltage line
     * a base of 265.2.
     */
    private void atualizarTela(float AngV1, float AngV2, float AngV3, float AngI1, float AngI2, float AngI3,
                               float V1, float V2, float V3, float I1, float I2, float I3) {
        // The chained test always yields the maximum, ties included. With V1 = V2 = 5 and V3 = 1,
        // the first test fails and the second picks V2. With V1 = V3 = 5 and V2 = 1, both tests
        // fail and V3 is returned.
        float maiorAmplitudeV =
                (V1 > V2 && V1 > V3) ? V1 :
                        (V2 >= V1 && V2 > V3) ? V2 : V3;

        float maiorAmplitudeI =
                (I1 > I2 && I1 > I3) ? I1 :
                        (I2 >= I1 && I2 > I3) ? I2 : I3;

        for (int i = 0; i < 3; i++) {
            float AngVtemp = 0.0f;
            float AngItemp = 0.0f;
            float Vtemp = 0.0f;
            float Itemp = 0.0f;

            phLine[i].setBase(maiorAmplitudeV * 1.2f);
            phLine[i + 3].setBase(maiorAmplitudeI * 1.2f);

            if (i == 0) {
                AngVtemp = AngV1;
                AngItemp = AngI1;
                Vtemp = V1;
                Itemp = I1;
            } else if (i == 1) {
                AngVtemp = AngV2;
                AngItemp = AngI2;
                Vtemp = V2;
                Itemp = I2;
            } else {
                AngVtemp = AngV3;
                AngItemp = AngI3;
                Vtemp = V3;
                Itemp = I3;
            }

            // Only the drawing angle goes through formatAngle; the angle text shows the measured
            // value as received.
            phLine[i].desenhar(formatAngle(AngVtemp));
            phLine[i + 3].desenhar(formatAngle(AngItemp));

            phLine[i].setAmplitude(Vtemp);
            phLine[i + 3].setAmplitude(Itemp);

            tvAngulos[i].setText(Funcoes.formatDecimalDefault(AngVtemp) + "º");
            tvAngulos[i + 3].setText(Funcoes.formatDecimalDefault(AngItemp) + "º");

            // The value text is the number after Funcoes.scaleNumber, then whatever
            // Funcoes.validateScale returns for the raw value, then the unit string um_v or um_a.
            String instV = Funcoes.formatDecimalDefault(Funcoes.scaleNumber(Vtemp));
            String instI = Funcoes.formatDecimalDefault(Funcoes.scaleNumber(Itemp));

            tvValores[i].setText(instV + " " + Funcoes.validateScale(Vtemp) + getString(R.string.um_v));
            tvValores[i + 3].setText(instI + " " + Funcoes.validateScale(Itemp) + getString(R.string.um_a));
        }
    }

    // Converts a measured phase angle into the drawing angle used by PhasorLine
    private float formatAngle(float angle) {
        // Only values above 360 are reduced, so 360 stays 360 and negative angles are left as they
        // are.
        while (angle > 360.0) {
            angle -= 360.0;
        }

        // Positive angles are mirrored around 270: 0 becomes 270, 30 becomes 240, 120 becomes 150,
        // and 300 becomes -30, which is not wrapped back into the 0 to 360 range.
        if (angle >= 0.0) {
            angle = 270.0f - angle;
        } else {
            // Negative angles get the same mapping, reduced into the 0 to 360 range. For example,
            // -30 becomes 30 and then 300, which equals 270 - 330 plus 360. Likewise, -120 becomes
            // 120 and then 30, matching 270 - 240.
            angle *= -1;

            if (angle >= 90.0) {
                angle -= 90.0;
            } else {
                angle += 270.0;
            }
        }

        return angle;
    }
}
