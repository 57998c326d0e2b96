/*
 * Plots live meter readings as a scrolling XY graph picked from the options menu. Choosing an item
 * calls iniciarGrafico, which builds a new XYGraphView whose series count and legend depend on the
 * reading code and Medidor.TL. A receiver is registered in resume and removed in pause. Each
 * broadcast it gets starts a GraficosTask, which parses up to three values into the shared dValueY
 * array off the UI thread, then calls atualizarGrafico on the UI thread to plot them. The static
 * leituraAtual holds the active reading code, with -1 meaning none. A change of Medidor.TL between
 * resumes clears the graph.
 */
package br.com.pelnovel.krondroid.activities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.components.XYGraphView;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.InstantaneosTexts;
import br.com.pelnovel.krondroid.util.KDialogListener;
import br.com.pelnovel.krondroid.util.KLog;

public class GraficosFragment extends KFragment {

    private static final int LAYOUT = R.layout.fragment_graficos;
    private static final String TAG = "GraficosFragment ";

    private Activity activity;

    private XYGraphView mView;
    private LinearLayout llGraficos;
    private TableRow trLegend;
    private TextView[] tvFase = new TextView[3];
    private TextView[] tvFaseColor = new TextView[3];
    /**
     * Becomes true only once iniciarGrafico has built mView, so atualizarGrafico never touches a
     * null view.
     */
    private boolean mostrarGrafico = false;
    /**
     * Written by GraficosTask in the background and read by atualizarGrafico. A slot the task
     * skips keeps the value it was last given.
     */
    private double[] dValueY = new double[3];

    /**
     * Static, so every instance shares it. -1 makes the receiver ignore broadcasts until a graph
     * is chosen.
     */
    public static int leituraAtual = -1;
    private int lastTL = -1;

    /**
     * Counts updates since the graph was last started; iniciarGrafico resets it to 0.
     */
    private int counter = 0;
    /**
     * These defaults match time setting 0 in setLocalItemAge.
     */
    private long itemAge = 60;
    private int limitPerSecond = 1;

    /**
     * Records Medidor.thdGrupo at the time a THD grouping graph starts, so a later change can be
     * detected.
     */
    private boolean agrupamentoTHD = false;

    /**
     * Stores the log tag and layout resource in the argument bundle under the keys ArgumentTag and
     * ArgumentLayout.
     */
    public static GraficosFragment newInstance() {

        GraficosFragment fragment = new GraficosFragment();
        Bundle args = new Bundle();
        args.putString("ArgumentTag", TAG);
        args.putInt("ArgumentLayout", LAYOUT);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removes any items already in the menu so that only the graph menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_graficos, menu);
        miTensaoFF = menu.findItem(R.id.graficos_tensao_ff);
        miTensaoFN = menu.findItem(R.id.graficos_tensao_fn);
        miTrifasico1 = menu.findItem(R.id.graficos_trifasico1);
        miTrifasico2 = menu.findItem(R.id.graficos_trifasico2);
        // Forcing -1 makes the next checaAlteracaoTL see a TL change, which clears the graph and
        // resets leituraAtual.
        lastTL = -1;
        setButtonsByTL();
    }

    @Override
    protected void init() {

        // Set here and cleared in destroy, so the flag is true for as long as this fragment
        // exists.
        Globais.TELA_GRAFICOS = true;

        activity = getActivity();
        setHasOptionsMenu(true);
        // Applies the saved time setting before the first graph is built.
        setLocalItemAge(activity.getSharedPreferences("MyPrefsFile", activity.MODE_PRIVATE).getInt("timeConfig", 0));
    }

    @Override
    protected void instanceViews(View v) {

        llGraficos = (LinearLayout) v.findViewById(R.id.ll_graficos);

        trLegend = (TableRow) v.findViewById(R.id.tr_legend);
        trLegend.setVisibility(View.INVISIBLE);

        tvFase[0] = (TextView) v.findViewById(R.id.tv_fase1);
        tvFase[1] = (TextView) v.findViewById(R.id.tv_fase2);
        tvFase[2] = (TextView) v.findViewById(R.id.tv_fase3);

        tvFaseColor[0] = (TextView) v.findViewById(R.id.tv_fase1_color);
        tvFaseColor[1] = (TextView) v.findViewById(R.id.tv_fase2_color);
        tvFaseColor[2] = (TextView) v.findViewById(R.id.tv_fase3_color);
    }

    @Override
    protected void resume() {
        // The receiver is registered before the TL check. If TL changed, leituraAtual is -1 again
        // and incoming broadcasts are ignored.
        registerBroadcasts();
        checaAlteracaoTL();
    }

    @Override
    protected void pause() {
        // Pairs with the registration in resume. The receiver only runs while the fragment is
        // resumed.
        activity.unregisterReceiver(mReceiver);
    }

    @Override
    protected void destroy() {
        Globais.TELA_GRAFICOS = false;
    }

    /**
     * Compares against the TL seen last. On a change it updates the menu, drops the current graph,
     * and stops the receiver from plotting until a new item is picked.
     */
    private void checaAlteracaoTL() {

        if (lastTL != Medidor.TL) {
            lastTL = Medidor.TL;
            setButtonsByTL();

            llGraficos.removeAllViews();
            leituraAtual = -1;
        }
    }

    private MenuItem miTensaoFF,
            miTensaoFN,
            miTrifasico1,
            miTrifasico2;

    /**
     * Enables or disables menu items and retitles the two three-phase items to match the meter
     * type.
     */
    private void setButtonsByTL() {

        // Before the options menu exists there are no items to update; onCreateOptionsMenu applies them.
        if (miTensaoFF == null)
            return;

        // In demo mode the TL 0 branch applies: every item is enabled and the three-phase titles
        // are kept.
        int TL = Globais.demo ? 0 : Medidor.TL;

        miTensaoFF.setEnabled(true);
        miTensaoFN.setEnabled(true);
        miTrifasico1.setEnabled(true);
        miTrifasico2.setEnabled(true);

        miTrifasico1.setTitle(R.string.trifasico1);
        miTrifasico2.setTitle(R.string.trifasico2);

        if (TL == 1) {
            miTensaoFF.setEnabled(false);
            miTrifasico1.setTitle(R.string.totais1);
            miTrifasico2.setTitle(R.string.totais2);
        } else if (TL == 2) {
            miTensaoFF.setEnabled(false);
            miTrifasico1.setEnabled(false);
            miTrifasico2.setEnabled(false);
        } else if (TL == 48 || TL == 49) {
            miTensaoFN.setEnabled(false);
        }
    }

    /**
     * Builds a fresh graph for reading code i, dropping any earlier one. aux is the number of
     * series removed from three.
     */
    private void iniciarGrafico(int i, long aging) {

        int aux = 0;
        String[] leg = new String[3];
        lastTL = Medidor.TL;
        leituraAtual = i;

        if (i == 2 || i == 3) {
            // all three series are plotted
        } else if (i == 8 || lastTL == 1) {
            aux = 1;
        } else if (lastTL == 2) {
            aux = 2;
        }

        String title = InstantaneosTexts.getTitulo(i, activity);

        // Codes 11 and 12 add the current group or subgroup choice to the title and remember that
        // choice in agrupamentoTHD.
        if (i == 11 || i == 12) {
            agrupamentoTHD = Medidor.thdGrupo;
            title += " (" + (Medidor.thdGrupo ? getString(R.string.grupo_) : getString(R.string.subgrupo)) + ")";
        }

        leg[0] = InstantaneosTexts.regA(i);
        leg[1] = InstantaneosTexts.regB(i);
        leg[2] = InstantaneosTexts.regC(i);

        // For TL 48 or 49, codes 0, 9 and 11 use the line-to-line labels Vab, Vbc and Vca in place
        // of the regular legend.
        if ((lastTL == 48 || lastTL == 49) && (i == 9 || i == 11 || i == 0)) {
            leg[0] = "Vab";
            leg[1] = "Vbc";
            leg[2] = "Vca";
        }

        String xLabel = getString(R.string.estampa_tempo);
        String yLabel = getString(R.string.valores_instantaneos);

        mView = new XYGraphView(activity, 3 - aux, aging, title, leg, xLabel, yLabel);

        llGraficos.removeAllViews();
        llGraficos.addView(mView);
        // The same series count sizes both the graph and the legend.
        setLegend(leg, 3 - aux);
        counter = 0;
        mostrarGrafico = true;
    }

    /**
     * Plots dValueY only on some updates, chosen by counter and limitPerSecond. Example: with
     * limitPerSecond 12, counter*2 % 12 is 0 when counter is a multiple of 6, so points are added
     * at counters 0, 2, 6, 12 and 18. With limitPerSecond 1, every update is plotted.
     */
    private void atualizarGrafico() {
        if (mostrarGrafico) {
            if ((counter * 2) % limitPerSecond == 0 || counter == 2) {
                mView.addPlot(dValueY);
                mView.adjustRange(dValueY);
            }
            // If the THD grouping changed while code 11 or 12 is shown, the graph is rebuilt
            // instead of advanced. The rebuild also resets counter to 0.
            boolean changedTHDSel = agrupamentoTHD != Medidor.thdGrupo;

            boolean isTHDTensao = leituraAtual == 11;
            boolean isTHDCorrente = leituraAtual == 12;

            if ((isTHDTensao || isTHDCorrente) && changedTHDSel) {
                iniciarGrafico(leituraAtual, itemAge);
            } else {
                mView.adjustDomain();
                counter++;
            }
        }
    }

    private int index = 0;

    /**
     * Maps the saved setting index to the aging value passed to XYGraphView and to the plot
     * divisor. For settings 2 to 6, itemAge divided by limitPerSecond is 300 in each case. Unknown
     * indexes fall back to setting 0.
     */
    private void setLocalItemAge(int i) {
        switch (i) {
            case 0:
                itemAge = 60;
                limitPerSecond = 1;
                break;
            case 1:
                itemAge = 600;
                limitPerSecond = 1;
                break;
            case 2:
                itemAge = 900;
                limitPerSecond = 3;
                break;
            case 3:
                itemAge = 3600;
                limitPerSecond = 12;
                break;
            case 4:
                itemAge = 43200;
                limitPerSecond = 144;
                break;
            case 5:
                itemAge = 86400;
                limitPerSecond = 288;
                break;
            case 6:
                itemAge = 604800;
                limitPerSecond = 2016;
                break;
            default:
                itemAge = 60;
                limitPerSecond = 1;
        }
    }

    /**
     * Builds a single-choice dialog with the stored index preselected. The caller must call show.
     */
    private AlertDialog.Builder configurarTempo() {

        final SharedPreferences settings = activity.getSharedPreferences("MyPrefsFile", activity.MODE_PRIVATE);

        index = settings.getInt("timeConfig", 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final String[] itens_spinner = getResources().getStringArray(R.array.tempo_grafico);

        final KDialogListener itensListener = new KDialogListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("timeConfig", item);

                // commit writes synchronously, so the new index is saved before the graph is
                // rebuilt.
                editor.commit();

                setLocalItemAge(item);

                // Rebuilds the active graph so the new aging takes effect at once. When no graph
                // is shown, only the setting is stored.
                if (leituraAtual != -1)
                    iniciarGrafico(leituraAtual, itemAge);

                dialog.dismiss();
            }
        };

        builder.setSingleChoiceItems(itens_spinner, index, itensListener);

        return builder;
    }

    private void setLegend(String[] legenda, int fases) {

        // All three entries are made visible first, since an earlier call may have hidden some of
        // them.
        trLegend.setVisibility(View.VISIBLE);

        for (int i = 0; i < 3; i++) {
            tvFase[i].setText(legenda[i]);
            tvFase[i].setVisibility(View.VISIBLE);
            tvFaseColor[i].setVisibility(View.VISIBLE);
        }

        // one series hides the last two entries, two series hide only the middle one
        switch (fases) {
            case 1:
                tvFase[2].setVisibility(View.GONE);
                tvFaseColor[2].setVisibility(View.GONE);
            case 2:
                tvFase[1].setVisibility(View.GONE);
                tvFaseColor[1].setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Each graph item passes its reading code to iniciarGrafico with the current itemAge. The time
     * item opens the setting dialog, and unknown items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {
            case R.id.graficos_tensao_ff:
                iniciarGrafico(0, itemAge);
                break;
            case R.id.graficos_tensao_fn:
                iniciarGrafico(1, itemAge);
                break;
            case R.id.graficos_trifasico1:
                iniciarGrafico(2, itemAge);
                break;
            case R.id.graficos_trifasico2:
                iniciarGrafico(3, itemAge);
                break;
            case R.id.graficos_corrente:
                iniciarGrafico(4, itemAge);
                break;
            case R.id.graficos_fator_potencia:
                iniciarGrafico(13, itemAge);
                break;
            case R.id.graficos_potencia_ativa:
                iniciarGrafico(5, itemAge);
                break;
            case R.id.graficos_potencia_reativa:
                iniciarGrafico(6, itemAge);
                break;
            case R.id.graficos_potencia_aparente:
                iniciarGrafico(7, itemAge);
                break;
            case R.id.graficos_frequencia:
                iniciarGrafico(8, itemAge);
                break;
            case R.id.graficos_thd_tensao:
                iniciarGrafico(9, itemAge);
                break;
            case R.id.graficos_thd_corrente:
                iniciarGrafico(10, itemAge);
                break;
            case R.id.graficos_thd_agrupamento_tensao:
                iniciarGrafico(11, itemAge);
                break;
            case R.id.graficos_thd_agrupamento_corrente:
                iniciarGrafico(12, itemAge);
                break;
            case R.id.graficos_configurar_tempo:
                configurarTempo().show();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the graph action is handled. Broadcasts that arrive before a graph is chosen
            // are dropped.
            if (intent.getAction().equals("br.com.pelnovel.krondroid.activities.Graficos")) {
                if (leituraAtual >= 0) {
                    new GraficosTask(intent.getStringArrayExtra("dadoParaAtualizacao")).execute("");
                }
            }
        }
    };

    private void registerBroadcasts() {
        IntentFilter intentFilter = new IntentFilter("br.com.pelnovel.krondroid.activities.Graficos");
        activity.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Runs once per broadcast. It fills dValueY from the broadcast strings, then refreshes the
     * graph on the UI thread.
     */
    public class GraficosTask extends AsyncTask<String, String, String> {

        private final String tag = "GraficosTask ";
        String[] arr;

        public GraficosTask(String[] values) {
            arr = values;
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // Commas are turned into dots so decimal-comma text parses. A missing or
                // unparsable value becomes 0 and is logged.
                dValueY[0] = Double.parseDouble(arr[0].replace(',', '.'));
            } catch (Exception ex) {
                dValueY[0] = 0;
                KLog.e(TAG + tag + "doInBackground()", ex.getMessage());
            }

            // The third value is skipped only when TL is 2, except for frequency (code 8).
            if (lastTL != 2 || leituraAtual == 8) {
                try {
                    dValueY[2] = Double.parseDouble(arr[2].replace(',', '.'));
                } catch (Exception ex) {
                    dValueY[2] = 0;
                    KLog.e(TAG + tag + "doInBackground()", ex.getMessage());
                }
            }

            // For TL 1 or 2, the second value is read only for codes 2 and 3; all other codes
            // return early.
            if ((lastTL == 1 || lastTL == 2) && (leituraAtual != 2 && leituraAtual != 3))
                return "";
            try {
                dValueY[1] = Double.parseDouble(arr[1].replace(',', '.'));
            } catch (Exception ex) {
                dValueY[1] = 0;
                KLog.e(TAG + tag + "doInBackground()", ex.getMessage());
            }

            return "";
        }

        /**
         * Runs on the UI thread after parsing, so the view update happens there.
         */
        @Override
        protected void onPostExecute(String msg) {
            atualizarGrafico();
        }
    }
}
