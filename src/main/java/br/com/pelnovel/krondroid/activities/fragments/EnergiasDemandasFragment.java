/*
 * Shows four energy readings and four demand readings, each with a unit label, as they arrive in
 * broadcasts. instanceViews binds the views into index-aligned arrays and fixes the base unit text
 * for each slot. resume registers mReceiver on the host activity and pause unregisters it, so
 * those two calls must stay paired. Each matching broadcast carries sixteen string extras, which
 * atualizarTela copies into the views. Globais.TELA_ENERGIAS_DEMANDAS is set in init and cleared
 * in destroy.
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
import br.com.pelnovel.krondroid.util.Globais;

public class EnergiasDemandasFragment extends KFragment {

    private static final String TAG = "EnergiasDemandasFragment ";
    private static final int LAYOUT = R.layout.fragment_energias_demandas;

    private Activity activity;

    /**
     * Index-aligned arrays: energy slots 0..3 are EApos, ERpos, EAneg and ERneg, and demand slots
     * 0..3 are MDA, DA, MDS and DS. atualizarTela relies on this order.
     */
    private TextView[] tvEnergiaValor = new TextView[4];
    private TextView[] tvDemandaValor = new TextView[4];
    private TextView[] tvEnergiaMedida = new TextView[4];
    private TextView[] tvDemandaMedida = new TextView[4];

    /**
     * Base unit text for each slot, filled from string resources in instanceViews. Energy
     * alternates um_wh and um_varh, and demand uses um_w twice and then um_va twice.
     */
    private String[] energiaUnidadeMedida = new String[4];
    private String[] demandaUnidadeMedida = new String[4];

    /**
     * Stores the tag and the layout id in the arguments bundle under ArgumentTag and
     * ArgumentLayout. The view arrays stay empty until instanceViews runs.
     */
    public static EnergiasDemandasFragment newInstance() {
        final EnergiasDemandasFragment fragment = new EnergiasDemandasFragment();

        Bundle arguments = new Bundle();
        arguments.putString("ArgumentTag", TAG);
        arguments.putInt("ArgumentLayout", R.layout.fragment_energias_demandas);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    protected void init() {
        Globais.TELA_ENERGIAS_DEMANDAS = true;
        // The host activity is kept because the receiver is registered and unregistered on it, not
        // on the fragment.
        activity = getActivity();
    }

    @Override
    protected void instanceViews(View v) {
        tvEnergiaValor[0] = (TextView) v.findViewById(R.id.tv_eap_valor);
        tvEnergiaValor[1] = (TextView) v.findViewById(R.id.tv_erp_valor);
        tvEnergiaValor[2] = (TextView) v.findViewById(R.id.tv_ean_valor);
        tvEnergiaValor[3] = (TextView) v.findViewById(R.id.tv_ern_valor);

        tvEnergiaMedida[0] = (TextView) v.findViewById(R.id.tv_eap_medida);
        tvEnergiaMedida[1] = (TextView) v.findViewById(R.id.tv_erp_medida);
        tvEnergiaMedida[2] = (TextView) v.findViewById(R.id.tv_ean_medida);
        tvEnergiaMedida[3] = (TextView) v.findViewById(R.id.tv_ern_medida);

        energiaUnidadeMedida[0] = getString(R.string.um_wh);
        energiaUnidadeMedida[1] = getString(R.string.um_varh);
        energiaUnidadeMedida[2] = getString(R.string.um_wh);
        energiaUnidadeMedida[3] = getString(R.string.um_varh);


        tvDemandaValor[0] = (TextView) v.findViewById(R.id.tv_mda_valor);
        tvDemandaValor[1] = (TextView) v.findViewById(R.id.tv_da_valor);
        tvDemandaValor[2] = (TextView) v.findViewById(R.id.tv_mds_valor);
        tvDemandaValor[3] = (TextView) v.findViewById(R.id.tv_ds_valor);

        tvDemandaMedida[0] = (TextView) v.findViewById(R.id.tv_mda_medida);
        tvDemandaMedida[1] = (TextView) v.findViewById(R.id.tv_da_medida);
        tvDemandaMedida[2] = (TextView) v.findViewById(R.id.tv_mds_medida);
        tvDemandaMedida[3] = (TextView) v.findViewById(R.id.tv_ds_medida);

        demandaUnidadeMedida[0] = getString(R.string.um_w);
        demandaUnidadeMedida[1] = getString(R.string.um_w);
        demandaUnidadeMedida[2] = getString(R.string.um_va);
        demandaUnidadeMedida[3] = getString(R.string.um_va);
    }

    @Override
    protected void resume() {
        registerBroadcasts();
    }

    @Override
    protected void pause() {
        // Must follow a matching registerBroadcasts from resume, because Android's
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        activity.unregisterReceiver(mReceiver);
    }

    protected void registerBroadcasts() {
        IntentFilter filters = new IntentFilter("br.com.pelnovel.krondroid.activities.EnergiasDemandas");
        // RECEIVER_NOT_EXPORTED exists from Android 13 (TIRAMISU) and limits delivery to
        // broadcasts sent from inside this app. Older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mReceiver, filters, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mReceiver, filters);
        }
    }

    @Override
    protected void destroy() {
        Globais.TELA_ENERGIAS_DEMANDAS = false;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action, so this check matters only if the
            // filter is widened.
            String rec = intent.getAction();
            if (rec.equals("br.com.pelnovel.krondroid.activities.EnergiasDemandas")) {
                String EApos = intent.getStringExtra("EApos");
                String ERpos = intent.getStringExtra("ERpos");
                String EAneg = intent.getStringExtra("EAneg");
                String ERneg = intent.getStringExtra("ERneg");
                String MDA = intent.getStringExtra("MDA");
                String DA = intent.getStringExtra("DA");
                String MDS = intent.getStringExtra("MDS");
                String DS = intent.getStringExtra("DS");
                String descEApos = intent.getStringExtra("descEApos");
                String descERpos = intent.getStringExtra("descERpos");
                String descEAneg = intent.getStringExtra("descEAneg");
                String descERneg = intent.getStringExtra("descERneg");
                String descMDA = intent.getStringExtra("descMDA");
                String descDA = intent.getStringExtra("descDA");
                String descMDS = intent.getStringExtra("descMDS");
                String descDS = intent.getStringExtra("descDS");
                // Arguments follow the parameter order of atualizarTela, which lists ERpos before
                // EApos. Keep both sides in step when adding a value.
                atualizarTela(ERpos, EApos, EAneg, ERneg, MDA, DA, MDS, DS, descEApos, descERpos, descEAneg, descERneg, descMDA, descDA, descMDS, descDS);
            }
        }
    };

    /**
     * Called from onReceive on the main thread, and assumes instanceViews has filled every array.
     * A missing value extra reaches setText as null.
     */
    private void atualizarTela(String ERpos, String EApos, String EAneg, String ERneg,
                                String MDA, String DA, String MDS, String DS,
                                String descEApos, String descERpos, String descEAneg, String descERneg,
                                String descMDA, String descDA, String descMDS, String descDS) {
        tvEnergiaValor[0].setText(EApos);
        tvEnergiaValor[1].setText(ERpos);
        tvEnergiaValor[2].setText(EAneg);
        tvEnergiaValor[3].setText(ERneg);

        tvDemandaValor[0].setText(MDA);
        tvDemandaValor[1].setText(DA);
        tvDemandaValor[2].setText(MDS);
        tvDemandaValor[3].setText(DS);

        // Each unit label is the descriptor extra followed by the base unit, so a descriptor of k
        // with um_wh text of Wh would read kWh. A missing descriptor becomes the text null through
        // string concatenation.
        tvEnergiaMedida[0].setText(descEApos + energiaUnidadeMedida[0]);
        tvEnergiaMedida[1].setText(descERpos + energiaUnidadeMedida[1]);
        tvEnergiaMedida[2].setText(descEAneg + energiaUnidadeMedida[2]);
        tvEnergiaMedida[3].setText(descERneg + energiaUnidadeMedida[3]);

        tvDemandaMedida[0].setText(descMDA + demandaUnidadeMedida[0]);
        tvDemandaMedida[1].setText(descDA + demandaUnidadeMedida[1]);
        tvDemandaMedida[2].setText(descMDS + demandaUnidadeMedida[2]);
        tvDemandaMedida[3].setText(descDS + demandaUnidadeMedida[3]);
    }
}
