/*
 * Runs the Prodist screen. Menu choices set Globais.TELA_PRODIST_* flags that start a read, a save
 * or a PDF export, and results come back as broadcasts to mReceiver, which hands each one to a
 * small AsyncTask that updates views on the main thread. Read data sits in static AuxProdist lists
 * shared with the adapters and graphs, so those lists are cleared and refilled in place rather
 * than replaced. In demo mode the views are filled with random values at start, and the menu skips
 * the read, save and report actions. The receiver is registered in resume and removed in pause,
 * and destroy clears every flag and restores normal polling.
 */
package br.com.pelnovel.krondroid.activities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.auxiliares.AuxProdist;
import br.com.pelnovel.krondroid.auxiliares.AuxProdistMinimosMaximos;
import br.com.pelnovel.krondroid.components.BarGraphView;
import br.com.pelnovel.krondroid.components.XYGraphView;
import br.com.pelnovel.krondroid.comunicacao.bridge.ProdistCB;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;
import br.com.pelnovel.krondroid.util.KLog;
import br.com.pelnovel.krondroid.util.Storage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen for the Prodist readings. It shows DRP/DRC counters, TRP and histogram lists, and TRP or
 * histogram graphs. It drives the reading through Globais.TELA_PRODIST_* flags and reacts to the
 * br.com.pelnovel.krondroid.* broadcasts handled in mReceiver.
 */
public class ProdistFragment extends KFragment {

    private static final int LAYOUT = br.com.pelnovel.R.layout.fragment_prodist;
    /**
     * Ends with a space so that TAG plus a method name reads as two words in the log, e.g.
     * "ProdistFragment atualizarDrpDrc()".
     */
    private static final String TAG = "ProdistFragment ";

    /**
     * Short bar-chart labels for the 42 histogram bands, one per entry of AuxProdist.Faixa. Every
     * entry stays null until instanceViews fills it, and because the array is static it is shared
     * by every instance.
     */
    public static String[] faixaGraficos = new String[42];

    /**
     * Kept in a field so the TENSAO print step in mReceiver can hand the graph that gerarGrafico
     * just built to SaveTempPrintTask.
     */
    private XYGraphView xyGraphViewTensao;

    private TextView tvFinalizada, tvAndamento, tvDrp1, tvDrc1, tvDrp2, tvDrc2;
    private LinearLayout drpdrcLayout, graphLayout;
    private TableRow trLegend;
    private ListView lvSchedule, lvHist;
    private SimpleAdapter adapterTRP, adapterHist;
    private ProgressBar pbProgresso;

    private MenuItem miSalvar, miRelatorioGerencial, miLerAndamento, miLerFinalizada,
            miMostrarDrpDrc, miMostrarListaTRP, miMostrarListaHistograma, miMostrarListas,
            miMostrarGraficoTRP, miMostrarHistogramaA, miMostrarHistogramaB, miMostrarHistogramaC, miLimparMinMax;

    /**
     * Rows for adapterHist: a header row, then one row per band. The adapter keeps this list
     * object, so the list is only cleared and appended to, never reassigned.
     */
    private ArrayList<HashMap<String, String>> myListHIST = new ArrayList<>();

    /**
     * Set in init and used as the Context for views, dialogs, receiver registration and
     * broadcasts. onCreateOptionsMenu also reads it, so init must run before the menu is built.
     */
    private Activity activity;

    /**
     * Creates the fragment with its tag and layout id in the arguments bundle, which Android keeps
     * when it re-creates the fragment.
     */
    public static ProdistFragment newInstance() {

        ProdistFragment fragment = new ProdistFragment();

        Bundle argumentsBundle = new Bundle();
        argumentsBundle.putString("ArgumentTag", TAG);
        argumentsBundle.putInt("ArgumentLayout", LAYOUT);
        fragment.setArguments(argumentsBundle);

        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clears any items already in the menu, so only the items from menu_prodist are shown.
        menu.clear();
        inflater.inflate(R.menu.menu_prodist, menu);

        miSalvar = menu.findItem(R.id.prodist_salvar);
        miLerAndamento = menu.findItem(R.id.prodist_ler_andamento);
        miLerFinalizada = menu.findItem(R.id.prodist_ler_finalizada);
        miMostrarDrpDrc = menu.findItem(R.id.prodist_drp_drc);
        miRelatorioGerencial = menu.findItem(R.id.prodist_relatorio_gerencial);
        miMostrarListaTRP = menu.findItem(R.id.prodist_lista_trp);
        miMostrarListaHistograma = menu.findItem(R.id.prodist_lista_histograma);
        miMostrarListas = menu.findItem(R.id.prodist_mostrar_listas);
        miMostrarGraficoTRP = menu.findItem(R.id.prodist_grafico_trp);
        miMostrarHistogramaA = menu.findItem(R.id.prodist_grafico_histograma_a);
        miMostrarHistogramaB = menu.findItem(R.id.prodist_grafico_histograma_b);
        miMostrarHistogramaC = menu.findItem(R.id.prodist_grafico_histograma_c);

        // Save and report start disabled even in demo mode, and the demo handler has no case for
        // either. Outside demo mode, AtualizarProgressoHistTask enables them once a histogram read
        // ends.
        miSalvar.setEnabled(false);

        // Outside demo mode the read items stay disabled until BlocoControleTask enables each one
        // on its own count.
        miLerAndamento.setEnabled(Globais.demo);
        miLerFinalizada.setEnabled(Globais.demo);

        miRelatorioGerencial.setEnabled(false);

        // These items are enabled in demo mode because validarModoDemo fills all the data up
        // front. Otherwise AtualizarProgressoHistTask enables them after a read.
        miMostrarListaTRP.setEnabled(Globais.demo);
        miMostrarListaHistograma.setEnabled(Globais.demo);
        miMostrarListas.setEnabled(Globais.demo);
        miMostrarGraficoTRP.setEnabled(Globais.demo);

        miMostrarHistogramaA.setEnabled(Globais.demo);
        miMostrarHistogramaB.setEnabled(Globais.demo);
        miMostrarHistogramaC.setEnabled(Globais.demo);

        if (Globais.demo) {
            // Builds the same title as BlocoControleTask, with a fixed 196 in place of
            // ProdistCB.qtdleiturasAnd.
            miLerAndamento.setTitle(getString(R.string.TRPandamento1) + " 196 " + getString(R.string.TRPandamento));
        }

        // Extra-large screens hide all three list items, large screens keep only the
        // combined-lists item, and other sizes keep only the two single-list items. Elsewhere the
        // lists are hidden only when one of these items is visible, so on extra-large screens the
        // lists stay on screen while a graph or the DRP/DRC panel is shown.
        if (Globais.getScreenSize(activity) == Globais.XLARGE_SCREEN) {
            miMostrarListaTRP.setVisible(false);
            miMostrarListaHistograma.setVisible(false);
            miMostrarListas.setVisible(false);
        } else if (Globais.getScreenSize(activity) == Globais.LARGE_SCREEN) {
            miMostrarListaTRP.setVisible(false);
            miMostrarListaHistograma.setVisible(false);
        } else {
            miMostrarListas.setVisible(false);
        }

    }

    @Override
    protected void init() {
        Globais.TELA_PRODIST = true;
        activity = getActivity();
        // The menu is requested here, after activity is set, so onCreateOptionsMenu can use
        // activity for its screen-size checks.
        setHasOptionsMenu(true);
    }

    @Override
    protected void instanceViews(View rootView) {

        // The legend belongs to the TRP line graph only, so it starts hidden and only the TRP
        // graph paths show it.
        trLegend = (TableRow) rootView.findViewById(R.id.tr_legend);
        trLegend.setVisibility(View.GONE);

        tvFinalizada = (TextView) rootView.findViewById(R.id.qtd1_tv);
        tvFinalizada.setBackgroundResource(R.drawable.shape_extra_round);

        tvAndamento = (TextView) rootView.findViewById(R.id.qtd2_tv);
        tvAndamento.setBackgroundResource(R.drawable.shape_extra_round);

        tvDrp1 = (TextView) rootView.findViewById(R.id.drp1_tv);
        tvDrp1.setBackgroundResource(R.drawable.shape_extra_round);

        tvDrp2 = (TextView) rootView.findViewById(R.id.drp2_tv);
        tvDrp2.setBackgroundResource(R.drawable.shape_extra_round);

        tvDrc1 = (TextView) rootView.findViewById(R.id.drc1_tv);
        tvDrc1.setBackgroundResource(R.drawable.shape_extra_round);

        tvDrc2 = (TextView) rootView.findViewById(R.id.drc2_tv);
        tvDrc2.setBackgroundResource(R.drawable.shape_extra_round);

        // The DRP/DRC panel starts hidden and appears only through the DRP/DRC menu item.
        drpdrcLayout = (LinearLayout) rootView.findViewById(R.id.drp_drc_table);
        drpdrcLayout.setBackgroundResource(R.drawable.btn_grey);
        drpdrcLayout.setVisibility(View.GONE);

        lvSchedule = (ListView) rootView.findViewById(R.id.schedule_list);

        lvHist = (ListView) rootView.findViewById(R.id.hist_list);

        // Holds the current chart. Every graph path calls removeAllViews first, so at most one
        // chart is shown at a time.
        graphLayout = (LinearLayout) rootView.findViewById(R.id.line);

        // The keys map each HashMap row onto the row layout's four TextViews in order, e.g.
        // "first" goes to R.id.FIRST. The adapter reads AuxProdist.myListTRP directly, so rows
        // added during a read show once AtualizarFimProdistTask attaches this adapter.
        String[] adpNamesTRP = new String[]{"counter", "first", "second", "third"};
        adapterTRP = new SimpleAdapter(
                activity, AuxProdist.myListTRP, R.layout.row, adpNamesTRP,
                new int[]{R.id.COUNTER, R.id.FIRST, R.id.SECOND, R.id.THIRD});

        // Uses the same scheme for the histogram: a band label, then one count per phase.
        String[] adpNamesHist = new String[]{"faixa", "fasea", "faseb", "fasec"};
        adapterHist = new SimpleAdapter(
                activity, myListHIST, R.layout.row_hist, adpNamesHist,
                new int[]{R.id.FAIXA, R.id.FASEA, R.id.FASEB, R.id.FASEC});

        // Stays hidden until prepararComponentesParaLeitura shows it. AtualizarProgressoHistTask
        // hides it again.
        pbProgresso = (ProgressBar) rootView.findViewById(R.id.pb_agrupamentos);
        pbProgresso.setVisibility(View.GONE);

        // These localized labels are stored in AuxProdist. ultimaLeituraRealizada is set to one of
        // them, and gerarGrafico compares it with andamento to choose the reading count.
        AuxProdist.andamento = getString(R.string.andamento);
        AuxProdist.finalizada = getString(R.string.finalizada);

        // Band labels for the 42 histogram rows. Index 0 is below 0,80 and index 41 is above 1,20.
        // Each index i from 1 to 40 covers 0,79 + 0,01·i up to 0,80 + 0,01·i; for example, i = 21
        // gives "1,00 - 1,01". The two open-ended labels are padded with leading spaces to the
        // same eleven characters as the others.
        AuxProdist.Faixa[0] = "      <0,80";
        AuxProdist.Faixa[1] = "0,80 - 0,81";
        AuxProdist.Faixa[2] = "0,81 - 0,82";
        AuxProdist.Faixa[3] = "0,82 - 0,83";
        AuxProdist.Faixa[4] = "0,83 - 0,84";
        AuxProdist.Faixa[5] = "0,84 - 0,85";
        AuxProdist.Faixa[6] = "0,85 - 0,86";
        AuxProdist.Faixa[7] = "0,86 - 0,87";
        AuxProdist.Faixa[8] = "0,87 - 0,88";
        AuxProdist.Faixa[9] = "0,88 - 0,89";
        AuxProdist.Faixa[10] = "0,89 - 0,90";
        AuxProdist.Faixa[11] = "0,90 - 0,91";
        AuxProdist.Faixa[12] = "0,91 - 0,92";
        AuxProdist.Faixa[13] = "0,92 - 0,93";
        AuxProdist.Faixa[14] = "0,93 - 0,94";
        AuxProdist.Faixa[15] = "0,94 - 0,95";
        AuxProdist.Faixa[16] = "0,95 - 0,96";
        AuxProdist.Faixa[17] = "0,96 - 0,97";
        AuxProdist.Faixa[18] = "0,97 - 0,98";
        AuxProdist.Faixa[19] = "0,98 - 0,99";
        AuxProdist.Faixa[20] = "0,99 - 1,00";
        AuxProdist.Faixa[21] = "1,00 - 1,01";
        AuxProdist.Faixa[22] = "1,01 - 1,02";
        AuxProdist.Faixa[23] = "1,02 - 1,03";
        AuxProdist.Faixa[24] = "1,03 - 1,04";
        AuxProdist.Faixa[25] = "1,04 - 1,05";
        AuxProdist.Faixa[26] = "1,05 - 1,06";
        AuxProdist.Faixa[27] = "1,06 - 1,07";
        AuxProdist.Faixa[28] = "1,07 - 1,08";
        AuxProdist.Faixa[29] = "1,08 - 1,09";
        AuxProdist.Faixa[30] = "1,09 - 1,10";
        AuxProdist.Faixa[31] = "1,10 - 1,11";
        AuxProdist.Faixa[32] = "1,11 - 1,12";
        AuxProdist.Faixa[33] = "1,12 - 1,13";
        AuxProdist.Faixa[34] = "1,13 - 1,14";
        AuxProdist.Faixa[35] = "1,14 - 1,15";
        AuxProdist.Faixa[36] = "1,15 - 1,16";
        AuxProdist.Faixa[37] = "1,16 - 1,17";
        AuxProdist.Faixa[38] = "1,17 - 1,18";
        AuxProdist.Faixa[39] = "1,18 - 1,19";
        AuxProdist.Faixa[40] = "1,19 - 1,20";
        AuxProdist.Faixa[41] = "      >1,20";

        // The chart labels keep only each band's lower bound, padded to five characters to match
        // "<0,80" and ">1,20". For example, index 21 is " 1,00".
        faixaGraficos[0] = "<0,80";
        faixaGraficos[1] = " 0,80";
        faixaGraficos[2] = " 0,81";
        faixaGraficos[3] = " 0,82";
        faixaGraficos[4] = " 0,83";
        faixaGraficos[5] = " 0,84";
        faixaGraficos[6] = " 0,85";
        faixaGraficos[7] = " 0,86";
        faixaGraficos[8] = " 0,87";
        faixaGraficos[9] = " 0,88";
        faixaGraficos[10] = " 0,89";
        faixaGraficos[11] = " 0,90";
        faixaGraficos[12] = " 0,91";
        faixaGraficos[13] = " 0,92";
        faixaGraficos[14] = " 0,93";
        faixaGraficos[15] = " 0,94";
        faixaGraficos[16] = " 0,95";
        faixaGraficos[17] = " 0,96";
        faixaGraficos[18] = " 0,97";
        faixaGraficos[19] = " 0,98";
        faixaGraficos[20] = " 0,99";
        faixaGraficos[21] = " 1,00";
        faixaGraficos[22] = " 1,01";
        faixaGraficos[23] = " 1,02";
        faixaGraficos[24] = " 1,03";
        faixaGraficos[25] = " 1,04";
        faixaGraficos[26] = " 1,05";
        faixaGraficos[27] = " 1,06";
        faixaGraficos[28] = " 1,07";
        faixaGraficos[29] = " 1,08";
        faixaGraficos[30] = " 1,09";
        faixaGraficos[31] = " 1,10";
        faixaGraficos[32] = " 1,11";
        faixaGraficos[33] = " 1,12";
        faixaGraficos[34] = " 1,13";
        faixaGraficos[35] = " 1,14";
        faixaGraficos[36] = " 1,15";
        faixaGraficos[37] = " 1,16";
        faixaGraficos[38] = " 1,17";
        faixaGraficos[39] = " 1,18";
        faixaGraficos[40] = " 1,19";
        faixaGraficos[41] = ">1,20";

        // Demo mode fills everything at once. A live session instead starts in the control phase
        // with every other Prodist flag off; menu actions and dialogs in this class turn the
        // others on.
        if (Globais.demo) {
            validarModoDemo();
        } else {
            Globais.TELA_PRODIST_CONTROLE = true;
            Globais.TELA_PRODIST_HISTOGRAMA = false;
            Globais.TELA_PRODIST_ANDAMENTO = false;
            Globais.TELA_PRODIST_FINALIZADA = false;
            Globais.TELA_PRODIST_SALVAR = false;
            Globais.TELA_PRODIST_SALVAR_PDF = false;
            Globais.TELA_PRODIST_APAGAR = false;
        }
    }

    @Override
    protected void resume() {
        // Registered here and removed in pause, so broadcasts that arrive while the screen is
        // paused are not handled. Resume and pause must stay paired, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        registerBroadcasts();
    }

    @Override
    protected void pause() {
        activity.unregisterReceiver(mReceiver);
    }

    @Override
    protected void destroy() {
        // Restores the polling rate that prepararComponentesParaLeitura lowers, in case a read was
        // still running. Also clears every Prodist flag, so none stays set after the screen is
        // gone.
        Globais.polling = Globais.normalPolling;
        Globais.TELA_PRODIST = false;
        Globais.TELA_PRODIST_CONTROLE = false;
        Globais.TELA_PRODIST_ANDAMENTO = false;
        Globais.TELA_PRODIST_FINALIZADA = false;
        Globais.TELA_PRODIST_HISTOGRAMA = false;
        Globais.TELA_PRODIST_SALVAR = false;
        Globais.TELA_PRODIST_SALVAR_PDF = false;
        Globais.TELA_PRODIST_APAGAR = false;
    }

    /**
     * Fills the demo data: fixed voltage limits, 1008 random TRP readings per phase and 42 random
     * histogram counts per phase. It then sets fixed DRP/DRC texts and attaches the adapters.
     */
    private void validarModoDemo() {
        // Valores padrao dos Limites de Tensao
        Medidor.limiteSuperiorPrecaria = 231;
        Medidor.limiteSuperiorAdequada = 225;
        Medidor.limiteInferiorAdequada = 207;
        Medidor.limiteInferiorPrecaria = 200;

        // The AuxProdist lists are static, so clearing them first keeps a second view creation
        // from appending another full set of rows.
        limparListas();

        //TECNICA TRP
        HashMap<String, String> map = new HashMap<>();

        // Header row shown as the first line of the TRP list. Because the header sits at list
        // position 0, reading i appears at position i + 1.
        map.put("counter", getString(R.string.indice));
        map.put("first", getString(R.string.fase_a));
        map.put("second", getString(R.string.fase_b));
        map.put("third", getString(R.string.fase_c));
        AuxProdist.myListTRP.add(map);

        // Each phase draws from a window 1.6 wide: A from 219.2, B from 214.4 and C from 221.2, so
        // A stays within 219.2 to 220.8. Any comma in the formatted value is swapped for a dot so
        // Float.parseFloat accepts it, then swapped back for display.
        for (int i = 0; i < 1008; i++) {  //Define a quantidade de TRP
            AuxProdist.TRP_FaseA.add(Float.parseFloat(Funcoes.formatDecimalDefault(219.2 + (Math.random() * 1.6)).replace(',', '.')));
            AuxProdist.TRP_FaseB.add(Float.parseFloat(Funcoes.formatDecimalDefault(214.4 + (Math.random() * 1.6)).replace(',', '.')));
            AuxProdist.TRP_FaseC.add(Float.parseFloat(Funcoes.formatDecimalDefault(221.2 + (Math.random() * 1.6)).replace(',', '.')));

            HashMap<String, String> m = new HashMap<>();
            // The counter is 1-based, so the first reading shows as 1 and the last as 1008.
            m.put("counter", (i + 1) + "");
            m.put("first", String.valueOf(AuxProdist.TRP_FaseA.get(i)).replace('.', ','));
            m.put("second", String.valueOf(AuxProdist.TRP_FaseB.get(i)).replace('.', ','));
            m.put("third", String.valueOf(AuxProdist.TRP_FaseC.get(i)).replace('.', ','));
            AuxProdist.myListTRP.add(m);
        }
        //TECNICA HISTOGRAMA
        HashMap<String, String> map2 = new HashMap<>();

        map2.put("faixa", getString(R.string.faixa));
        map2.put("fasea", getString(R.string.fase_a));
        map2.put("faseb", getString(R.string.fase_b));
        map2.put("fasec", getString(R.string.fase_c));
        myListHIST.add(map2);

        for (int i = 0; i < 42; i++) {  // quantidade de faixas do histograma

            // Casting a random value below 80 to short truncates it, giving a count of 0 to 79 for
            // each band.
            AuxProdist.faseA.add((short) (Math.random() * 80));
            AuxProdist.faseB.add((short) (Math.random() * 80));
            AuxProdist.faseC.add((short) (Math.random() * 80));

            HashMap<String, String> m = new HashMap<>();
            m.put("faixa", AuxProdist.Faixa[i] + "");
            m.put("fasea", AuxProdist.faseA.get(i).toString());
            m.put("faseb", AuxProdist.faseB.get(i).toString());
            m.put("fasec", AuxProdist.faseC.get(i).toString());
            myListHIST.add(m);
        }

        // These fixed texts match the 1008 generated readings. tvAndamento is not set in demo
        // mode.
        tvFinalizada.setText("1008");
        tvDrp1.setText("0,000%");
        tvDrp2.setText("0,000%");
        tvDrc1.setText("100,0%");
        tvDrc2.setText("0,000%");

        lvSchedule.setAdapter(adapterTRP);

        try {
            // On normal screens the histogram list stays hidden until a list menu item shows it.
            // Larger screens show it at once and bring it to the front. Any exception here is only
            // logged.
            if (Globais.getScreenSize(activity) != Globais.NORMAL_SCREEN) {
                lvHist.setVisibility(View.VISIBLE);
                lvHist.setAdapter(adapterHist);
                lvHist.bringToFront();
            }
        } catch (Exception e) {
            KLog.e("ProdistFragment validarModoDemo()", e.getMessage());
        }
    }

    /**
     * Replaces everything in R.id.frame_layout with the minimum/maximum screen, using a card-flip
     * animation. No back-stack entry is added, so Back does not reverse this transaction.
     */
    private void iniciarMinimosMaximos() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.card_flip_right_in, R.anim.card_flip_right_out,
                R.anim.card_flip_left_in, R.anim.card_flip_left_out);
        ft.replace(R.id.frame_layout, ProdistMinimosMaximosFragment.newInstance());
        ft.commit();
    }

    /**
     * Shows two dialogs in sequence. The first asks for a name, pre-filled with a default that
     * Globais.getDiaHoraForMedia builds from the meter serial and the last read kind. The second
     * is a format choice that cannot be cancelled. Picking a format stores the extension, switches
     * the flags from control to save and queues a saving message. A PRODIST_SALVAR broadcast is
     * then handled by ExportarTask.
     */
    private void salvarDadosProdist() {

        final EditText input = new EditText(activity);
        final String defaultFileName = Globais.getDiaHoraForMedia(Medidor.serieString + "_prodist_" + AuxProdist.ultimaLeituraRealizada);

        final String[] itensLabel = new String[]{
                getString(R.string.salvar_txt),
                getString(R.string.salvar_csv)
        };

        final KDialogListener itensListener = new KDialogListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the txt label and index 1 the csv label, following the order of
                // itensLabel. Any other index falls back to .txt.
                switch (which) {
                    case 0:
                        AuxProdist.extension = ".txt";
                        break;
                    case 1:
                        AuxProdist.extension = ".csv";
                        break;
                    default:
                        AuxProdist.extension = ".txt";
                }
                dialog.dismiss();
                // SALVAR goes on and CONTROLE goes off together. ExportarTask later reverses both.
                Globais.TELA_PRODIST_SALVAR = true;
                Globais.TELA_PRODIST_CONTROLE = false;
                MessageHandler.addMessage(activity, R.string.salvando);
            }
        };

        final String title = getString(R.string.salvar);
        final String message = getString(R.string.escolher_nome);
        final String yesButton = getString(R.string.salvar);
        final String noButton = getString(R.string.cancelar);

        final KDialogListener yesListener = new KDialogListener() {
            public void onClick(DialogInterface dialog, int which) {
                String filename = input.getText().toString();
                // A blank field falls back to defaultFileName. No extension is added here, because
                // the format dialog chooses it.
                if (filename.equals("")) {
                    filename = defaultFileName;
                }

                AuxProdist.filename = filename;

                final String title2 = getString(R.string.escolher_formato);
                AlertDialog.Builder extDialog = KDialog.buildDialog(activity, title2);
                extDialog.setItems(itensLabel, itensListener);
                // Not cancelable, so once a name is accepted the only way out is to pick a format,
                // and every pick sets the save flag.
                extDialog.setCancelable(false);
                extDialog.show();
            }
        };

        AlertDialog.Builder saveDialog = KDialog.buildTwoOptionDialog(activity, title, message, yesButton, yesListener, noButton, null);

        // Pre-filled and fully selected, so typing replaces the default name.
        input.setText(defaultFileName);
        input.selectAll();
        saveDialog.setView(input);
        saveDialog.show();
    }

    /**
     * Shows the DRP/DRC panel in front of the graph area and empties the graph. Unlike the demo
     * branch, it also turns the control flag back on.
     */
    private void mostrarDrpDrc() {
        Globais.TELA_PRODIST_CONTROLE = true;
        drpdrcLayout.setVisibility(View.VISIBLE);
        drpdrcLayout.bringToFront();
        graphLayout.removeAllViews();
        trLegend.setVisibility(View.GONE);
        // The lists are hidden only when at least one list menu item is visible, which rules out
        // extra-large screens.
        if (miMostrarListaTRP.isVisible() || miMostrarListaHistograma.isVisible() || miMostrarListas.isVisible()) {
            lvSchedule.setVisibility(View.GONE);
            lvHist.setVisibility(View.GONE);
        }
    }

    private void gerarRelatorioGerencial() {

    }


    /**
     * Replaces the graph area with a bar chart of one phase's band counts, titled from resId, and
     * hides the DRP/DRC panel and the legend.
     */
    private void gerarHistograma(int resId, int color, ArrayList<Short> fase) {

        BarGraphView mView = new BarGraphView(activity, getString(resId), color, fase);

        graphLayout.removeAllViews();
        graphLayout.addView(mView);
        graphLayout.setBackgroundColor(Globais.CORES_CINZA_KRON);

        drpdrcLayout.setVisibility(View.GONE);
        trLegend.setVisibility(View.GONE);
        if (miMostrarListaTRP.isVisible() || miMostrarListaHistograma.isVisible() || miMostrarListas.isVisible()) {
            lvSchedule.setVisibility(View.GONE);
            lvHist.setVisibility(View.GONE);
        }

        // Renders the chart view through a software layer instead of a hardware layer.
        mView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Demo mode sends every item to demoOptionsItemSelected, so save, the reads and the report
        // cannot be reached there.
        boolean value = true;
        if (Globais.demo) {
            value = demoOptionsItemSelected(item);
        } else {
            switch (item.getItemId()) {
                case R.id.prodist_salvar:
                    salvarDadosProdist();
                    break;
                case R.id.prodist_ler_andamento:
                    // The flags change before the views are reset because
                    // prepararComponentesParaLeitura reads the read flag to choose the progress
                    // maximum and the read label.
                    Globais.TELA_PRODIST_CONTROLE = false;
                    Globais.TELA_PRODIST_ANDAMENTO = true;
                    prepararComponentesParaLeitura();
                    break;
                case R.id.prodist_ler_finalizada:
                    Globais.TELA_PRODIST_CONTROLE = false;
                    Globais.TELA_PRODIST_FINALIZADA = true;
                    prepararComponentesParaLeitura();
                    break;
                case R.id.prodist_minimos_maximos:
                    iniciarMinimosMaximos();
                    break;
                case R.id.prodist_drp_drc:
                    mostrarDrpDrc();
                    break;
                case R.id.prodist_relatorio_gerencial:
                    // Starts the chain of chart screenshots for the report. After the OK, the
                    // phase A histogram is drawn and saved, and the HISTB broadcast sent when that
                    // save ends draws the next chart in mReceiver.
                    final String title = getString(R.string.aviso);
                    final String message = getString(R.string.relatorio_mensagem);

                    final KDialogListener okListener = new KDialogListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String intent = "br.com.pelnovel.krondroid.TELA_PRODIST_HISTB_PRINT_GRAVA";
                            String tempName = getString(R.string.tempProdistHistA);
                            String faseA = getString(R.string.hist_fase_a);
                            // Phase A is drawn in blue here. Phases B and C follow from mReceiver
                            // in white and red.
                            savePrint(intent, tempName, faseA, Globais.CORES_AZUL, AuxProdist.faseA);
                        }
                    };

                    AlertDialog.Builder dialog = KDialog.buildOkDialog(activity, title, message, okListener);
                    dialog.show();
                    break;
                case R.id.prodist_lista_trp:
                    // Shows only the TRP list: the histogram list, panel and legend are hidden and
                    // the graph area is emptied.
                    lvSchedule.setVisibility(View.VISIBLE);
                    lvSchedule.bringToFront();
                    trLegend.setVisibility(View.GONE);
                    graphLayout.removeAllViews();
                    drpdrcLayout.setVisibility(View.GONE);
                    lvHist.setVisibility(View.GONE);
                    break;
                case R.id.prodist_lista_histograma:
                    lvHist.setVisibility(View.VISIBLE);
                    lvHist.bringToFront();
                    trLegend.setVisibility(View.GONE);
                    graphLayout.removeAllViews();
                    drpdrcLayout.setVisibility(View.GONE);
                    lvSchedule.setVisibility(View.GONE);
                    break;
                // Shows both lists together. This item is visible only on large screens.
                case R.id.prodist_mostrar_listas:
                    lvSchedule.setVisibility(View.VISIBLE);
                    lvSchedule.bringToFront();
                    lvHist.setVisibility(View.VISIBLE);
                    lvHist.bringToFront();
                    trLegend.setVisibility(View.GONE);
                    graphLayout.removeAllViews();
                    drpdrcLayout.setVisibility(View.GONE);
                    break;
                // Builds the TRP line graph from the last read, then shows its legend in front.
                case R.id.prodist_grafico_trp:
                    gerarGrafico();
                    trLegend.setVisibility(View.VISIBLE);
                    trLegend.bringToFront();
                    drpdrcLayout.setVisibility(View.GONE);
                    if (miMostrarListaTRP.isVisible() || miMostrarListaHistograma.isVisible() || miMostrarListas.isVisible()) {
                        lvSchedule.setVisibility(View.GONE);
                        lvHist.setVisibility(View.GONE);
                    }
                    break;
                case R.id.prodist_grafico_histograma_a:
                    gerarHistograma(R.string.hist_fase_a, Globais.CORES_VERMELHO, AuxProdist.faseA);
                    break;
                case R.id.prodist_grafico_histograma_b:
                    gerarHistograma(R.string.hist_fase_b, Globais.CORES_AZUL, AuxProdist.faseB);
                    break;
                case R.id.prodist_grafico_histograma_c:
                    gerarHistograma(R.string.hist_fase_c, Globais.CORES_VERDE, AuxProdist.faseC);
                    break;
                default:
                    // Ids with no case here go to the superclass, and its result is returned.
                    value = super.onOptionsItemSelected(item);
            }
        }
        return value;
    }

    /**
     * Demo version of the menu handler, with the same view switching. The DRP/DRC item leaves the
     * control flag alone, the TRP graph uses the fixed demo size, and ids with no case go to the
     * superclass.
     */
    private boolean demoOptionsItemSelected(MenuItem item) {
        boolean value = true;
        switch (item.getItemId()) {
            case R.id.prodist_minimos_maximos:
                iniciarMinimosMaximos();
                break;
            case R.id.prodist_drp_drc:
                drpdrcLayout.setVisibility(View.VISIBLE);
                drpdrcLayout.bringToFront();
                graphLayout.removeAllViews();
                trLegend.setVisibility(View.GONE);
                if (miMostrarListaTRP.isVisible() || miMostrarListaHistograma.isVisible() || miMostrarListas.isVisible()) {
                    lvSchedule.setVisibility(View.GONE);
                    lvHist.setVisibility(View.GONE);
                }
                break;
            case R.id.prodist_lista_trp:
                lvSchedule.setVisibility(View.VISIBLE);
                lvSchedule.bringToFront();
                trLegend.setVisibility(View.GONE);
                graphLayout.removeAllViews();
                drpdrcLayout.setVisibility(View.GONE);
                lvHist.setVisibility(View.GONE);
                break;
            case R.id.prodist_lista_histograma:
                lvHist.setVisibility(View.VISIBLE);
                lvHist.bringToFront();
                trLegend.setVisibility(View.GONE);
                graphLayout.removeAllViews();
                drpdrcLayout.setVisibility(View.GONE);
                lvSchedule.setVisibility(View.GONE);
                break;
            case R.id.prodist_mostrar_listas:
                lvSchedule.setVisibility(View.VISIBLE);
                lvSchedule.bringToFront();
                lvHist.setVisibility(View.VISIBLE);
                lvHist.bringToFront();
                trLegend.setVisibility(View.GONE);
                graphLayout.removeAllViews();
                drpdrcLayout.setVisibility(View.GONE);
                break;
            case R.id.prodist_grafico_trp:
                gerarGraficoDemo();
                trLegend.setVisibility(View.VISIBLE);
                trLegend.bringToFront();
                drpdrcLayout.setVisibility(View.GONE);
                if (miMostrarListaTRP.isVisible() || miMostrarListaHistograma.isVisible() || miMostrarListas.isVisible()) {
                    lvSchedule.setVisibility(View.GONE);
                    lvHist.setVisibility(View.GONE);
                }
                break;
            case R.id.prodist_grafico_histograma_a:
                gerarHistograma(R.string.hist_fase_a, Globais.CORES_VERMELHO, AuxProdist.faseA);
                break;
            case R.id.prodist_grafico_histograma_b:
                gerarHistograma(R.string.hist_fase_b, Globais.CORES_AZUL, AuxProdist.faseB);
                break;
            case R.id.prodist_grafico_histograma_c:
                gerarHistograma(R.string.hist_fase_c, Globais.CORES_VERDE, AuxProdist.faseC);
                break;
            default:
                value = super.onOptionsItemSelected(item);
        }
        return value;
    }

    /**
     * Copies the six DRP_DRC strings into the panel. Indices 0 to 2 go to the finalized count, DRP
     * 1 and DRC 1; indices 3 to 5 go to the in-progress count, DRP 2 and DRC 2. An array shorter
     * than six fills what it can before the exception is logged, and a null array sets nothing.
     */
    private void atualizarDrpDrc() {
        try {
            tvFinalizada.setText(AuxProdist.DRP_DRC[0]);
            tvDrp1.setText(AuxProdist.DRP_DRC[1]);
            tvDrc1.setText(AuxProdist.DRP_DRC[2]);
            tvAndamento.setText(AuxProdist.DRP_DRC[3]);
            tvDrp2.setText(AuxProdist.DRP_DRC[4]);
            tvDrc2.setText(AuxProdist.DRP_DRC[5]);
        } catch (Exception e) {
            KLog.e(TAG + "atualizarDrpDrc()", e.getMessage());
        }
    }

    /** Empties the histogram and TRP lists that a read or the demo data fills. */
    private void limparListas() {
        // Cleared in place rather than replaced, because adapterHist and adapterTRP keep
        // references to these same two list objects.
        myListHIST.clear();
        AuxProdist.myListTRP.clear();

        AuxProdist.faseA.clear();
        AuxProdist.faseB.clear();
        AuxProdist.faseC.clear();

        AuxProdist.TRP_FaseA.clear();
        AuxProdist.TRP_FaseB.clear();
        AuxProdist.TRP_FaseC.clear();
    }

    /**
     * Resets the screen before a read. It shows a loading message and the progress bar, records
     * which read this is, and empties the graph, lists and adapters. It also zeroes the progress
     * counter, adds the TRP header row and lowers the polling rate.
     */
    private void prepararComponentesParaLeitura() {

        MessageHandler.addMessage(activity, R.string.carregando, true);

        pbProgresso.setProgress(0);
        pbProgresso.bringToFront();
        pbProgresso.setVisibility(View.VISIBLE);
        if (Globais.TELA_PRODIST_ANDAMENTO) {
            // The maximum is the count minus one, so progress values 0 to count - 1 fill the bar;
            // 1008 readings give a maximum of 1007. If neither read flag is set, the maximum and
            // ultimaLeituraRealizada keep their previous values.
            pbProgresso.setMax(AuxProdist.qtdAndamento - 1);
            AuxProdist.ultimaLeituraRealizada = AuxProdist.andamento;
        } else if (Globais.TELA_PRODIST_FINALIZADA) {
            pbProgresso.setMax(AuxProdist.qtdFinalizada - 1);
            AuxProdist.ultimaLeituraRealizada = AuxProdist.finalizada;
        }

        graphLayout.removeAllViews();
        graphLayout.setBackgroundColor(Color.TRANSPARENT);

        limparListas();

        // The adapters are detached while the lists are empty. AtualizarFimProdistTask and
        // AtualizarProgressoHistTask attach them again.
        lvHist.setAdapter(null);
        lvSchedule.setAdapter(null);

        AuxProdist.Progresso = 0;

        final HashMap<String, String> map = new HashMap<>();
        map.put("counter", getString(R.string.indice));
        map.put("first", getString(R.string.fase_a));
        map.put("second", getString(R.string.fase_b));
        map.put("third", getString(R.string.fase_c));
        // The header row is added first, so any rows added later follow it.
        AuxProdist.myListTRP.add(map);
        // The lower rate stays in force until AtualizarFimProdistTask or destroy restores
        // normalPolling.
        Globais.polling = Globais.lowPolling;
        KLog.i(TAG, "Iniciando Leitura " + AuxProdist.ultimaLeituraRealizada);
    }

    /**
     * Copies the last read's three TRP lists into a 3-by-num matrix for the line graph. num is the
     * in-progress or finalized count, chosen by comparing ultimaLeituraRealizada with the
     * in-progress label.
     */
    private void gerarGrafico() {

        boolean andamento = AuxProdist.ultimaLeituraRealizada.equals(AuxProdist.andamento);
        int num = (andamento) ? AuxProdist.qtdAndamento : AuxProdist.qtdFinalizada;

        float[][] matrix = new float[3][num];

        // An index past a list's end throws and is logged, and the rest of that column keeps
        // Java's default 0. With 1000 readings and a count of 1008, for example, the last 8
        // columns are all zero.
        for (int i = 0; i < num; i++) {
            try {
                matrix[0][i] = AuxProdist.TRP_FaseA.get(i);
                matrix[1][i] = AuxProdist.TRP_FaseB.get(i);
                matrix[2][i] = AuxProdist.TRP_FaseC.get(i);
            } catch (Exception e) {
                KLog.e(TAG + "gerarGrafico()", e.getMessage());
            }
        }

        final String title = getString(R.string.tensao_regime_permanente);
        final String xLabel = getString(R.string.leituras);
        final String yLabel = getString(R.string.valores);

        xyGraphViewTensao = new XYGraphView(activity, title, xLabel, yLabel, matrix);
        xyGraphViewTensao.adjustRange(matrix);
        graphLayout.removeAllViews();
        graphLayout.setBackgroundColor(Globais.CORES_CINZA_KRON);
        graphLayout.addView(xyGraphViewTensao);
    }

    /**
     * Demo version with the count fixed at 1008, the number of readings validarModoDemo generates.
     * It does not call adjustRange.
     */
    private void gerarGraficoDemo() {

        int num = 1008;
        float[][] matrix = new float[3][num];

        for (int i = 0; i < num; i++) {
            try {
                matrix[0][i] = AuxProdist.TRP_FaseA.get(i);
                matrix[1][i] = AuxProdist.TRP_FaseB.get(i);
                matrix[2][i] = AuxProdist.TRP_FaseC.get(i);
            } catch (Exception e) {
                KLog.e(TAG + "gerarGraficoDemo()", e.getMessage());
            }
        }

        final String title = getString(R.string.tensao_regime_permanente);
        final String xLabel = getString(R.string.leituras);
        final String yLabel = getString(R.string.valores);

        xyGraphViewTensao = new XYGraphView(activity, title, xLabel, yLabel, matrix);
        graphLayout.removeAllViews();
        graphLayout.setBackgroundColor(Globais.CORES_CINZA_KRON);
        graphLayout.addView(xyGraphViewTensao);
    }


    /**
     * Draws one histogram into the graph area, then starts SaveTempPrintTask, which saves a
     * screenshot under tempName and broadcasts intent so mReceiver can draw the next chart. The
     * view must be added to graphLayout before the task is built, because the task constructor
     * walks up two parents from it.
     */
    private void savePrint(String intent, String tempName, String name, int color, ArrayList<Short> values) {

        BarGraphView barGraphView = new BarGraphView(activity, name, color, values);
        drpdrcLayout.setVisibility(View.GONE);
        // These fields are non-null once the menu exists, so here the lists are hidden on every
        // screen size.
        if (miMostrarListas != null || miMostrarListaTRP != null || miMostrarListaHistograma != null) {
            lvSchedule.setVisibility(View.GONE);
            lvHist.setVisibility(View.GONE);
        }
        graphLayout.removeAllViews();
        graphLayout.setBackgroundColor(Globais.CORES_CINZA_KRON);
        graphLayout.addView(barGraphView);
        new SaveTempPrintTask(barGraphView, tempName, new Intent(intent)).execute("");

    }

    /**
     * Opens the PDF at url in any app that handles application/pdf. A file that does not exist, or
     * no matching app, shows a warning dialog; any other exception is only logged.
     */
    private void abrirPdf(String url) {

        File pdfFile = new File(url);
        final String title = getString(R.string.aviso);

        if (pdfFile.exists()) {

            Uri path = Uri.fromFile(pdfFile);
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(path, "application/pdf");
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(pdfIntent);
            } catch (ActivityNotFoundException e) {
                final String message = getString(R.string.no_pdf_reader);
                AlertDialog.Builder dialog = KDialog.buildOkDialog(activity, title, message, null);
                dialog.show();
            } catch (Exception e) {
                KLog.e(TAG + "abrirPdf()", e.getMessage());
            }
        } else {
            final String message = getString(R.string.arquivo_pdf_indisponivel);
            AlertDialog.Builder dialog = KDialog.buildOkDialog(activity, title, message, null);
            dialog.show();
        }
    }

    /**
     * Registers mReceiver for ten actions, one filter each, and every action reaches the same
     * onReceive. The single unregisterReceiver call in pause removes all ten registrations.
     */
    private void registerBroadcasts() {
        IntentFilter it1 = new IntentFilter("br.com.pelnovel.krondroid.PRODIST_CONTROLE");
        activity.registerReceiver(mReceiver, it1);
        IntentFilter it2 = new IntentFilter("br.com.pelnovel.krondroid.PRODIST_PROGRESSO");
        activity.registerReceiver(mReceiver, it2);
        IntentFilter it3 = new IntentFilter("br.com.pelnovel.krondroid.PRODIST_FIM");
        activity.registerReceiver(mReceiver, it3);
        IntentFilter it4 = new IntentFilter("br.com.pelnovel.krondroid.PRODIST_HIST_PROGRESSO");
        activity.registerReceiver(mReceiver, it4);
        IntentFilter it5 = new IntentFilter("br.com.pelnovel.krondroid.PRODIST_SALVAR");
        activity.registerReceiver(mReceiver, it5);
        IntentFilter it6 = new IntentFilter("br.com.pelnovel.krondroid.PRODIST_SALVAR_PDF");
        activity.registerReceiver(mReceiver, it6);
        IntentFilter it7 = new IntentFilter("br.com.pelnovel.krondroid.TELA_PRODIST_HISTB_PRINT_GRAVA");
        activity.registerReceiver(mReceiver, it7);
        IntentFilter it8 = new IntentFilter("br.com.pelnovel.krondroid.TELA_PRODIST_HISTC_PRINT_GRAVA");
        activity.registerReceiver(mReceiver, it8);
        IntentFilter it9 = new IntentFilter("br.com.pelnovel.krondroid.TELA_PRODIST_TENSAO_PRINT_GRAVA");
        activity.registerReceiver(mReceiver, it9);
        IntentFilter it10 = new IntentFilter("br.com.pelnovel.krondroid.TELA_PRODIST_PRINTS_FIM");
        activity.registerReceiver(mReceiver, it10);
    }

    /**
     * Dispatches by action. Read, save and PDF results each start one AsyncTask, and its pre- and
     * post-execute steps run on the main thread. The print actions chain chart screenshots in the
     * order HISTB, HISTC, TENSAO, PRINTS_FIM.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String rec = intent.getAction();
            if (rec.equals("br.com.pelnovel.krondroid.PRODIST_CONTROLE")) {
                new BlocoControleTask().execute(new String[]{""});
            } else if (rec.equals("br.com.pelnovel.krondroid.PRODIST_SALVAR")) {
                boolean b = intent.getBooleanExtra("sucesso", false);
                new ExportarTask(b).execute(new String[]{""});
            } else if (rec.equals("br.com.pelnovel.krondroid.PRODIST_SALVAR_PDF")) {
                new RelatorioGerencialTask().execute(new String[]{""});
            } else if (rec.equals("br.com.pelnovel.krondroid.PRODIST_PROGRESSO")) {
                // The progress value is read from AuxProdist.Progresso when the broadcast is
                // handled and passed into the task.
                new AtualizarProgressBarTask(AuxProdist.Progresso).execute(new String[]{""});
            } else if (rec.equals("br.com.pelnovel.krondroid.PRODIST_FIM")) {
                new AtualizarFimProdistTask().execute(new String[]{""});
            } else if (rec.equals("br.com.pelnovel.krondroid.PRODIST_HIST_PROGRESSO")) {
                new AtualizarProgressoHistTask().execute(new String[]{""});
            } else if (rec.equals("br.com.pelnovel.krondroid.TELA_PRODIST_HISTB_PRINT_GRAVA")) {

                // The phase A shot is saved. Draw phase B, and ask for HISTC once its shot is
                // saved.
                String intentName = "br.com.pelnovel.krondroid.TELA_PRODIST_HISTC_PRINT_GRAVA";
                String tempName = getString(R.string.tempProdistHistB);
                String fase = getString(R.string.hist_fase_b);
                savePrint(intentName, tempName, fase, Globais.CORES_BRANCO, AuxProdist.faseB);

            } else if (rec.equals("br.com.pelnovel.krondroid.TELA_PRODIST_HISTC_PRINT_GRAVA")) {

                // The phase B shot is saved. Draw phase C, and ask for TENSAO once its shot is
                // saved.
                String intentName = "br.com.pelnovel.krondroid.TELA_PRODIST_TENSAO_PRINT_GRAVA";
                String tempName = getString(R.string.tempProdistHistC);
                String fase = getString(R.string.hist_fase_c);
                savePrint(intentName, tempName, fase, Globais.CORES_VERMELHO, AuxProdist.faseC);

            } else if (rec.equals("br.com.pelnovel.krondroid.TELA_PRODIST_TENSAO_PRINT_GRAVA")) {

                // The phase C shot is saved. The last chart is the TRP line graph with its legend,
                // and saving it sends PRINTS_FIM.
                gerarGrafico();
                trLegend.setVisibility(View.VISIBLE);

                Intent i = new Intent("br.com.pelnovel.krondroid.TELA_PRODIST_PRINTS_FIM");
                String tempName = getString(R.string.tempProdistTensao);
                new SaveTempPrintTask(xyGraphViewTensao, tempName, i).execute("");

            } else if (rec.equals("br.com.pelnovel.krondroid.TELA_PRODIST_PRINTS_FIM")) {

                // Every chart shot is saved. Ask for the PDF name, pre-filled with a default built
                // from the serial and the last read kind.
                final EditText inputPDF = new EditText(context);
                final String defaultFilename = Globais.getDiaHoraForMedia(Medidor.serieString) + "_" + AuxProdist.ultimaLeituraRealizada;
                inputPDF.setText(defaultFilename);
                inputPDF.selectAll();

                final KDialogListener yesListener = new KDialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String filename = inputPDF.getText().toString();
                        // ".pdf" is always appended, so a typed "relatorio" becomes
                        // "relatorio.pdf", and a blank field uses the default.
                        // RelatorioGerencialTask later reverses both flag changes.
                        AuxProdist.filename = (filename.equals("") ? defaultFilename : filename) + ".pdf";
                        MessageHandler.addMessage(activity, R.string.carregando);
                        Globais.TELA_PRODIST_SALVAR_PDF = true;
                        Globais.TELA_PRODIST_CONTROLE = false;
                    }
                };

                final String title = getString(R.string.salvar);
                final String message = getString(R.string.escolher_nome);
                final String yesButton = getString(R.string.salvar);
                final String noButton = getString(R.string.cancelar);

                // Cancel has no listener, so it only closes the dialog and no PDF flag is set.
                AlertDialog.Builder saveDialogPDF = KDialog.
                        buildTwoOptionDialog(context, title, message, yesButton, yesListener, noButton, null);

                saveDialogPDF.setView(inputPDF);
                saveDialogPDF.show();
            }
        }
    };

    /**
     * Handles PRODIST_CONTROLE. The background step checks whether any of four counts is above
     * zero. onPostExecute always refreshes the DRP/DRC panel and the in-progress read title, and
     * enables the DRP/DRC and read items only when some count was positive.
     */
    public class BlocoControleTask extends AsyncTask<String, String, String> {

        private final String tag = TAG + "BlocoControleTask ";
        private final String RESULT_OK = "OK";
        private final String RESULT_CANCEL = "CANCEL";

        protected String doInBackground(String... urls) {
            boolean b = hasValue(AuxProdist.qtdFinalizada);
            b = b || hasValue(AuxProdist.qtdAndamento);
            b = b || hasValue(AuxProdistMinimosMaximos.lei1);
            b = b || hasValue(AuxProdistMinimosMaximos.lei2);
            return b ? RESULT_OK : RESULT_CANCEL;
        }

        /**
         * Zero and negative values both count as no data.
         */
        private boolean hasValue(int i) {
            return i > 0;
        }

        protected void onPostExecute(String result) {
            String trp = getString(R.string.TRPandamento1) + " ";
            String qtdLeiturasAndamento = String.valueOf(ProdistCB.qtdleiturasAnd) + " ";
            String trpAndamento = trp + qtdLeiturasAndamento + getString(R.string.TRPandamento);

            atualizarDrpDrc();

            miLerAndamento.setTitle(trpAndamento);

            // On CANCEL the panel and title still update, but the items keep their current enabled
            // state.
            if (result != RESULT_CANCEL) {
                miMostrarDrpDrc.setEnabled(true);
                // Each read item follows its own count. For example, qtdAndamento 0 with
                // qtdFinalizada 1008 enables only the finalized read.
                miLerAndamento.setEnabled(hasValue(AuxProdist.qtdAndamento));
                miLerFinalizada.setEnabled(hasValue(AuxProdist.qtdFinalizada));

                KLog.i(tag + "Leitura Finalizada",  String.valueOf(AuxProdist.qtdFinalizada));
                KLog.i(tag + "Leitura em Andamento",  String.valueOf(AuxProdist.qtdAndamento));

                pbProgresso.setProgress(0);
            }
        }
    }
    /**
     * Handles PRODIST_HIST_PROGRESSO. In the background it clears both read flags and rebuilds the
     * histogram rows from AuxProdist.faseA/B/C. On the main thread it attaches the list, reports
     * success, enables the view, save and report items, and hides the progress bar.
     */
    public class AtualizarProgressoHistTask extends AsyncTask<String, String, String> {

        private final String tag = TAG + "AtualizarProgressoHistTask ";
        HashMap<String, String> map;

        protected String doInBackground(String... urls) {
            // Clearing both read flags ends the read. CONTROLE is not turned back on here.
            Globais.TELA_PRODIST_ANDAMENTO = false;
            Globais.TELA_PRODIST_FINALIZADA = false;

            map = new HashMap<>();
            map.put("faixa", getString(R.string.faixa));
            map.put("fasea", getString(R.string.fase_a));
            map.put("faseb", getString(R.string.fase_b));
            map.put("fasec", getString(R.string.fase_c));
            myListHIST.add(map);

            // The row count follows faseA's size. faseB and faseC must hold at least as many
            // entries, or get(i) throws.
            for (int i = 0; i < AuxProdist.faseA.size(); i++) {

                map = new HashMap<>();
                // fora das 42 faixas mostra o numero da linha
                map.put("faixa", ((i >= 0 && i <= 41) ? AuxProdist.Faixa[i] : (Object) (i + 1)) + "");
                map.put("fasea", AuxProdist.faseA.get(i).toString());
                map.put("faseb", AuxProdist.faseB.get(i).toString());
                map.put("fasec", AuxProdist.faseC.get(i).toString());

                myListHIST.add(map);
            }

            return "";
        }

        protected void onPostExecute(String result) {

            try {
                lvHist.setAdapter(adapterHist);
                // Forced visible only where the single histogram-list item is hidden, that is on
                // large and extra-large screens. On normal screens the list waits for that item.
                if (!miMostrarListaHistograma.isVisible()) {
                    lvHist.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                KLog.e(tag, e.getMessage());
            }

            KDialog.buildWarningDialog(activity, getString(R.string.ler_sucesso), null).show();

            miMostrarHistogramaA.setEnabled(true);
            miMostrarHistogramaB.setEnabled(true);
            miMostrarHistogramaC.setEnabled(true);
            miSalvar.setEnabled(true);
            miRelatorioGerencial.setEnabled(true);
            miMostrarGraficoTRP.setEnabled(true);
            miMostrarListas.setEnabled(true);
            miMostrarListaTRP.setEnabled(true);
            miMostrarListaHistograma.setEnabled(true);

            MessageHandler.pollMessage();

            pbProgresso.setVisibility(View.GONE);
        }
    }

    /**
     * Handles PRODIST_FIM. It attaches the TRP adapter and shows the list before the background
     * step, which restores the normal polling rate that the read lowered.
     */
    public class AtualizarFimProdistTask extends AsyncTask<String, String, String> {

        private final String tag = TAG + "AtualizarFimProdistTask ";

        @Override
        protected void onPreExecute() {
            try {
                lvSchedule.setAdapter(adapterTRP);
                lvSchedule.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                KLog.e(tag + "onPreExecute()", e.getMessage());
            }
        }

        protected String doInBackground(String... urls) {
            Globais.polling = Globais.normalPolling;
            return "";
        }
    }

    /**
     * Handles PRODIST_PROGRESSO with the progress value captured in the receiver. All the work
     * happens in onPreExecute on the main thread.
     */
    public class AtualizarProgressBarTask extends AsyncTask<String, String, String> {

        private final String tag = TAG + "AtualizarProgressBarTask ";
        int progress;

        AtualizarProgressBarTask(int i) {
            progress = i;
        }

        protected void onPreExecute() {
            int relacao = 0;

            try {
                if (AuxProdist.qtdLeituras > 0) {
                    // relacao scales progress for the activity's own progress indicator. For
                    // example, qtdLeituras 1055 gives 10550 / 1055 = 10, so progress 50 sets 500.
                    // Integer division drops any remainder, and when qtdLeituras is zero or less
                    // relacao stays 0, so only pbProgresso moves.
                    relacao = ((10000 + 550) / AuxProdist.qtdLeituras);
                }
                activity.setProgress((progress * relacao));
                pbProgresso.setProgress(progress);
            } catch (Exception e) {
                KLog.e(tag + "onPreExecute()", e.getMessage());
            }
        }

        protected String doInBackground(String... urls) {
            return "";
        }
    }

    /**
     * Handles PRODIST_SALVAR. The background step returns to the control phase, and onPostExecute
     * shows success or failure from the sucesso extra, which is false when the broadcast does not
     * carry it.
     */
    public class ExportarTask extends AsyncTask<String, String, String> {

        boolean sucesso;

        ExportarTask(boolean b) {
            // Set in the constructor, on the thread running onReceive, before the background step
            // clears it again.
            Globais.camadaVisualizacao = true;
            sucesso = b;
        }

        @Override
        protected String doInBackground(String... params) {
            Globais.TELA_PRODIST_SALVAR = false;
            Globais.TELA_PRODIST_CONTROLE = true;
            Globais.camadaVisualizacao = false;
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            final String title = getString(R.string.aviso);
            final String message = getString(sucesso ?
                    R.string.salvar_sucesso : R.string.salvar_falha);

            MessageHandler.pollMessage();

            AlertDialog.Builder dialog = KDialog.buildOkDialog(activity, title, message, null);
            dialog.show();
        }
    }

    /**
     * Handles PRODIST_SALVAR_PDF. It returns from the PDF phase to control, then offers to open
     * KronDroid/Prodist/filename under external storage; filename already ends in .pdf.
     */
    public class RelatorioGerencialTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            Globais.TELA_PRODIST_SALVAR_PDF = false;
            Globais.TELA_PRODIST_CONTROLE = true;
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            final String title = getString(R.string.aviso);
            final String message = getString(R.string.abrir_pdf);
            final String yesButton = getString(R.string.sim);
            final String noButton = getString(R.string.cancelar);
            // The path is fixed when onPostExecute runs, so a later change to AuxProdist.filename
            // does not affect this dialog.
            final String filePath = Environment.getExternalStorageDirectory() +
                    File.separator + "KronDroid" + File.separator + "Prodist" + File.separator + AuxProdist.filename;

            final KDialogListener yesListener = new KDialogListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    abrirPdf(filePath);
                }
            };

            MessageHandler.pollMessage();

            AlertDialog.Builder dialog = KDialog.
                    buildTwoOptionDialog(activity, title, message, yesButton, yesListener, noButton, null);
            dialog.show();

        }
    }

    /**
     * Saves a screenshot of a chart's container, then broadcasts the next step. Nothing runs in
     * the background: the save and the broadcast both happen in onPostExecute on the main thread.
     */
    public class SaveTempPrintTask extends AsyncTask<String, String, String> {

        View localView;
        String name;
        Intent intent;

        SaveTempPrintTask(View v, String name, Intent i) {
            // The view's grandparent must be a RelativeLayout, or this cast throws
            // ClassCastException. A view not yet attached has a null parent, and this line then
            // throws NullPointerException.
            this.localView = (RelativeLayout) v.getParent().getParent();
            this.name = name;
            this.intent = i;
        }

        @Override
        protected String doInBackground(String... params) {
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // The folder is the external storage root followed by the R.string.KronDroid string.
            // The file name is the tempProdist* string passed in.
            String storage = Environment.getExternalStorageDirectory().toString()
                    + getString(R.string.KronDroid);
            Storage.saveScreenShot(activity, localView, storage, name);
            // The broadcast is sent only after the save, so the next chart replaces graphLayout's
            // content only once this shot has been taken.
            activity.sendBroadcast(intent);
        }
    }
}
