/*
 * Drives a screen that lists recorded events of six kinds (codes 19 to 24) and lets the user read,
 * save and erase them through option-menu items. Outside demo mode, each action only raises a
 * Globais flag (TELA_EVENTOS_LER, TELA_EVENTOS_SALVAR or TELA_EVENTOS_APAGAR) and shows a loading
 * message. mReceiver handles the matching broadcasts by starting small AsyncTasks, whose
 * onPostExecute fills the list or shows a result dialog. In demo mode, picking an event kind fills
 * the list from fixed rows built in place. State is shared with other code through static fields
 * of Globais, AuxEventos and Medidor, and the receiver registered in resume must be unregistered
 * in pause.
 */
package br.com.pelnovel.krondroid.activities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.auxiliares.AuxEventos;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * init, instanceViews, resume, pause and destroy override KFragment hooks; here they set up the
 * screen, register the broadcast receiver and clean up the shared Globais flags.
 */
public class EventosFragment extends KFragment {

    /**
     * newInstance writes this into the arguments bundle under the key "ArgumentTag"; the trailing
     * space is part of the value.
     */
    private static final String TAG = "EventosFragment ";
    /**
     * Passed the same way under "ArgumentLayout"; no code in this class inflates it directly.
     */
    private static final int LAYOUT = R.layout.fragment_eventos;

    /**
     * Cached in init and used as the Context for adapters, dialogs, receivers and messages, so it
     * must be set before any of those run.
     */
    private Activity activity;
    /**
     * Kept from onCreateOptionsMenu so ResultadoLeituraTask can enable or disable saving after
     * each read.
     */
    private MenuItem miSalvar;
    /**
     * eventAdapter1 shows five columns (row_event1) and eventAdapter2 shows four (row_event2).
     * Outside demo mode both read AuxEventos.mEventList, while each demo method replaces one of
     * them with an adapter over its own local list.
     */
    private SimpleAdapter eventAdapter1, eventAdapter2;
    private ListView lvEventos;
    /**
     * configViewsByTL computes these, and onPrepareOptionsMenu applies them to the phase 2 and
     * phase 3 menu items.
     */
    boolean enableFase2, enableFase3;

    /**
     * Creating the fragment through this factory puts the tag and layout in the arguments Bundle,
     * which Android keeps when it recreates the fragment.
     */
    public static EventosFragment newInstance() {
        EventosFragment fragment = new EventosFragment();

        Bundle args = new Bundle();
        args.putString("ArgumentTag", TAG);
        args.putInt("ArgumentLayout", LAYOUT);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first drops any items already in the menu, so inflating menu_eventos does not
        // add a second copy of them.
        menu.clear();
        inflater.inflate(R.menu.menu_eventos, menu);

        miSalvar = menu.findItem(R.id.eventos_salvar);
        // Saving starts disabled, and only a successful read in ResultadoLeituraTask enables it;
        // nothing in the demo paths makes it selectable.
        miSalvar.setEnabled(false);

        //se estiver em modo demo, desabilitar opção de apagar memoria
        if (Globais.demo) {
            menu.findItem(R.id.eventos_apagar_memoria).setEnabled(false);
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs each time the menu is prepared, including after invalidateOptionsMenu in
        // configViewsByTL, so the two phase items follow the latest enableFase2 and enableFase3
        // values.
        menu.findItem(R.id.eventos_interrupcao_fase2).setEnabled(enableFase2);
        menu.findItem(R.id.eventos_interrupcao_fase3).setEnabled(enableFase3);
    }

    @Override
    protected void init() {

        // Raised while this screen exists and lowered again in destroy, together with the other
        // TELA_EVENTOS flags.
        Globais.TELA_EVENTOS = true;

        activity = getActivity();

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked, and the event menu does not appear.
        setHasOptionsMenu(true);

    }

    @Override
    protected void instanceViews(View v) {

        // lvEventos starts with no adapter; one is set only after a read result or a demo
        // selection.
        lvEventos = (ListView) v.findViewById(R.id.lv_eventos);

        // In demo mode both adapters stay null here, and the demo methods build them the first
        // time an event kind is picked.
        if (!Globais.demo) {

            String[] colunas1 = new String[]{"counter", "first", "second", "third", "fourth"};
            // The keys counter, first, second, third and fourth of each row map, in that order, to
            // EVENTO, INICIO, FIM, DURACAO and FASE in row_event1.
            eventAdapter1 = new SimpleAdapter(activity, AuxEventos.mEventList, R.layout.row_event1, colunas1,
                    new int[]{R.id.EVENTO, R.id.INICIO, R.id.FIM, R.id.DURACAO, R.id.FASE});

            String[] colunas2 = {"counter", "first", "second", "third"};
            // Uses the same keys without fourth, bound to four views of row_event2. Both adapters
            // share AuxEventos.mEventList, so whichever one is set on the list shows its current
            // contents.
            eventAdapter2 = new SimpleAdapter(activity, AuxEventos.mEventList, R.layout.row_event2, colunas2,
                    new int[]{R.id.EVENTO, R.id.INICIO, R.id.FIM, R.id.DURACAO});

            // The label arrays are kept in AuxEventos static fields, where code outside this
            // fragment can reach them.
            AuxEventos.label1 = getResources().getStringArray(R.array.eventos_label1);
            AuxEventos.label2 = getResources().getStringArray(R.array.eventos_label2);

        }
    }

    @Override
    protected void resume() {
        // Recomputed on every resume because Medidor.TL is a static value that can change while
        // the screen is paused.
        configViewsByTL();
        // Pairs with unregisterReceiver in pause. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay balanced.
        registerBroadcasts();
    }

    @Override
    protected void pause() {
        // While the fragment is paused, broadcasts no longer reach it, and any result sent in that
        // time is not handled here.
        activity.unregisterReceiver(mReceiver);
    }

    @Override
    protected void destroy() {
        Globais.polling = Globais.normalPolling;  //restaurar polling normal
        // Clearing all four screen flags leaves no read, save or erase request raised after the
        // fragment is gone.
        Globais.TELA_EVENTOS = false;
        Globais.TELA_EVENTOS_LER = false;
        Globais.TELA_EVENTOS_SALVAR = false;
        Globais.TELA_EVENTOS_APAGAR = false;
    }

    private void configViewsByTL() {
        // Demo mode forces TL to 0, which leaves both phase items enabled.
        int TL = Globais.demo ? 0 : Medidor.TL;

        // Both start enabled and the switch only turns them off. TL 1 disables phase 2 only, TL 2
        // disables phases 2 and 3, and any other value, such as 0 or 3, keeps both enabled.
        enableFase2 = enableFase3 = true;

        switch (TL) {
            case 1:
                enableFase2 = false;
                break;
            case 2:
                enableFase2 = false;
                enableFase3 = false;
                break;
        }

        // Makes the framework call onPrepareOptionsMenu again, which is where the two flags reach
        // the menu items.
        activity.invalidateOptionsMenu();
    }

    // 19 afundamento, 20 elevação, 21 interrupção, 22-24 interrupção nas fases 1-3
    private String getCurrentEventName(final int eventNumber) {

        String event;

        // Maps an event code to the raw-name string used in the default save file name; any code
        // outside 19..24 yields the evento_nao_identificado string.
        switch (eventNumber) {
            case 19:
                event = getString(R.string.afundamento_raw);
                break;
            case 20:
                event = getString(R.string.elevacao_raw);
                break;
            case 21:
                event = getString(R.string.interrupcao_raw);
                break;
            case 22:
                event = getString(R.string.interrupcao_fase1_raw);
                break;
            case 23:
                event = getString(R.string.interrupcao_fase2_raw);
                break;
            case 24:
                event = getString(R.string.interrupcao_fase3_raw);
                break;
            default:
                event = getString(R.string.evento_nao_identificado);
                break;
        }

        return event;
    }

    /**
     * onOptionsItemSelected calls this with codes 19 to 24. Outside demo mode nothing is read
     * here: the request is only flagged, and the list is filled when an EVENTOS_LER broadcast
     * reaches mReceiver.
     */
    private void chamarEvento(final int eventNumber) {
        if (Globais.demo) {
            chamarEventoDemo(eventNumber);
        } else {
            // Stored so salvarEvento can later name the file after the event kind that was read.
            AuxEventos.eventoAtual = eventNumber;
            // ResultadoLeituraTask and destroy both restore the normal polling value.
            Globais.polling = Globais.lowPolling; //mudar polling para o valor baixo
            Globais.TELA_EVENTOS_LER = true;
            // The loading message is paired with the MessageHandler.pollMessage call in
            // ResultadoLeituraTask.
            MessageHandler.addMessage(activity, R.string.carregando);
        }
    }

    /**
     * Builds the list from fixed rows and does not flag a read. A code outside 19 to 24 matches no
     * case and leaves the list unchanged.
     */
    private void chamarEventoDemo(final int eventNumber) {

        switch (eventNumber) {

            case 19:
                demoAfundamento();
                break;

            case 20:
                demoElevacao();
                break;

            case 21:
                demoInterrupcao();
                break;

            case 22:
                demoInterrupcaoA();
                break;

            case 23:
                demoInterrupcaoB();
                break;

            case 24:
                demoInterrupcaoC();
                break;

        }
    }

    /**
     * Each demo method follows the same steps. It creates a new local list and a new adapter over
     * it, stored in the matching field, then detaches the current adapter. It adds a header row of
     * localized titles followed by numbered data rows, and finally attaches the new adapter.
     */
    private void demoAfundamento() {

        HashMap<String, String> map;
        ArrayList<HashMap<String, String>> mEventList;

        // A fresh list on each call keeps rows from earlier picks from piling up. SimpleAdapter
        // keeps a reference to this list, so rows added after its construction still show once the
        // adapter is set.
        mEventList = new ArrayList<>();

        String[] colunas1 = new String[]{"counter", "first", "second", "third", "fourth"};
        eventAdapter1 = new SimpleAdapter(activity, mEventList, R.layout.row_event1, colunas1,
                new int[]{R.id.EVENTO, R.id.INICIO, R.id.FIM, R.id.DURACAO, R.id.FASE});
        // Because the old adapter is detached first, the list shows nothing until the rows are in
        // place and the new adapter is attached.
        lvEventos.setAdapter(null);

        // The first map is a header row with the same keys as the data rows, so it lands in the
        // same columns with titles in place of values.
        map = new HashMap<>();
        map.put("counter", getString(R.string.afundamento_title));
        map.put("first", getString(R.string.estampa_tempo));
        map.put("second", getString(R.string.duracao));
        map.put("third", getString(R.string.afundamento_title));
        map.put("fourth", getString(R.string.fase));
        mEventList.add(map);

        // Following the header, each data row holds a counter, a time stamp, a duration, a value
        // and a phase label in keys counter through fourth.
        map = new HashMap<>();
        map.put("counter", "01");
        map.put("first", "04/06/13 16:07:51,1866");
        map.put("second", "00:00:02,7167");
        map.put("third", "159,636 V");
        map.put("fourth", "Va");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "02");
        map.put("first", "04/06/13 16:07:56,9672");
        map.put("second", "00:00:02,5500");
        map.put("third", "159,621 V");
        map.put("fourth", "Vb");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "03");
        map.put("first", "04/06/13 16:08:02,0811");
        map.put("second", "00:00:02,3166");
        map.put("third", "159,602 V");
        map.put("fourth", "Vc");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "04");
        map.put("first", "04/06/13 16:08:27,8785");
        map.put("second", "00:00:04,8026");
        map.put("third", "149,548 V");
        map.put("fourth", "Va/Vb/Vc");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "05");
        map.put("first", "04/06/13 16:33:27,8168");
        map.put("second", "00:00:00,0220");
        map.put("third", "187,574 V");
        map.put("fourth", "Va/Vb");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "06");
        map.put("first", "04/06/13 16:45:06,6941");
        map.put("second", "00:00:12,6752");
        map.put("third", "108,482 V");
        map.put("fourth", "Vc");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "07");
        map.put("first", "06/06/13 10:34:14,4266");
        map.put("second", "00:15:08,3922");
        map.put("third", "99,736 V");
        map.put("fourth", "Va");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "08");
        map.put("first", "07/06/13 09:56:36,0068");
        map.put("second", "00:00:00,1024");
        map.put("third", "172,932 V");
        map.put("fourth", "Va/Vb/Vc");
        mEventList.add(map);

        // Attaching only after all rows are added makes the list draw them together.
        lvEventos.setAdapter(eventAdapter1);
    }

    /**
     * Follows the same steps as demoAfundamento with eleven data rows; here the header map is
     * created before the list and filled after the adapter is built.
     */
    private void demoElevacao() {

        HashMap<String, String> map;
        ArrayList<HashMap<String, String>> mEventList;

        map = new HashMap<>();
        mEventList = new ArrayList<>();

        String colunas1[] = new String[]{"counter", "first", "second", "third", "fourth"};
        eventAdapter1 = new SimpleAdapter(activity, mEventList, R.layout.row_event1, colunas1,
                new int[]{R.id.EVENTO, R.id.INICIO, R.id.FIM, R.id.DURACAO, R.id.FASE});
        lvEventos.setAdapter(null);

        // Header row for the five-column layout: elevacao_title, time stamp, duration,
        // elevacao_title again, and phase.
        map.put("counter", getString(R.string.elevacao_title));
        map.put("first", getString(R.string.estampa_tempo));
        map.put("second", getString(R.string.duracao));
        map.put("third", getString(R.string.elevacao_title));
        map.put("fourth", getString(R.string.fase));
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "01");
        map.put("first", "04/06/13 16:08:57,8716");
        map.put("second", "00:00:02,1249");
        map.put("third", "250,236 V");
        map.put("fourth", "Va");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "02");
        map.put("first", "04/06/13 16:09:01,6922");
        map.put("second", "00:00:02,1334");
        map.put("third", "245,200 V");
        map.put("fourth", "Vb");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "03");
        map.put("first", "04/06/13 16:09:07,4644");
        map.put("second", "00:01:00,8250");
        map.put("third", "232,192 V");
        map.put("fourth", "Vc");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "04");
        map.put("first", "04/06/13 16:09:22,7368");
        map.put("second", "00:00:05,5387");
        map.put("third", "242,268 V");
        map.put("fourth", "Va/Vb/Vc");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "05");
        map.put("first", "04/06/13 16:19:49,7068");
        map.put("second", "00:00:25,3003");
        map.put("third", "381,386 V");
        map.put("fourth", "Va/Vb/Vc");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "06");
        map.put("first", "04/06/13 16:22:36,0768");
        map.put("second", "00:00:10,4941");
        map.put("third", "381,432 V");
        map.put("fourth", "Va/Vb/Vc");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "07");
        map.put("first", "04/06/13 16:22:55,2668");
        map.put("second", "00:00:12,2303");
        map.put("third", "381,449 V");
        map.put("fourth", "Va/Vb/Vc");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "08");
        map.put("first", "04/06/13 16:32:03,0168");
        map.put("second", "00:00:24,8104");
        map.put("third", "408,116 V");
        map.put("fourth", "Va/Vb/Vc");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "09");
        map.put("first", "04/06/13 16:33:27,8444");
        map.put("second", "00:00:00,0083");
        map.put("third", "250,828 V");
        map.put("fourth", "Vc");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "10");
        map.put("first", "04/06/13 16:44:26,3268");
        map.put("second", "00:00:21,3263");
        map.put("third", "406,073 V");
        map.put("fourth", "Va/Vb/Vc");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "11");
        map.put("first", "04/06/13 16:52:50,9168");
        map.put("second", "00:00:01,2782");
        map.put("third", "372,708 V");
        map.put("fourth", "VA/VB/VC");
        mEventList.add(map);

        lvEventos.setAdapter(eventAdapter1);
    }

    /**
     * Uses the four-column layout of eventAdapter2, so rows hold a counter, start, end and
     * duration with no phase column.
     */
    private void demoInterrupcao() {

        HashMap<String, String> map;
        ArrayList<HashMap<String, String>> mEventList;

        map = new HashMap<>();
        mEventList = new ArrayList<>();

        String[] colunas2 = new String[]{"counter", "first", "second", "third"};
        eventAdapter2 = new SimpleAdapter(activity, mEventList, R.layout.row_event2, colunas2,
                new int[]{R.id.EVENTO, R.id.INICIO, R.id.FIM, R.id.DURACAO});
        lvEventos.setAdapter(null);

        // The header row titles the columns interrupcao, inicio, fim and duracao; eight data rows
        // follow.
        map.put("counter", getString(R.string.interrupcao));
        map.put("first", getString(R.string.inicio));
        map.put("second", getString(R.string.fim));
        map.put("third", getString(R.string.duracao));
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "01");
        map.put("first", "04/06/13 16:11:28,1716");
        map.put("second", "04/06/13 16:11:30,5515");
        map.put("third", "00:00:02,3799");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "02");
        map.put("first", "04/06/13 16:11:43,2199");
        map.put("second", "04/06/13 16:11:45,2753");
        map.put("third", "00:00:02,0554");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "03");
        map.put("first", "04/06/13 16:22:15,0081");
        map.put("second", "04/06/13 16:22:35,7737");
        map.put("third", "00:00:20,7656");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "04");
        map.put("first", "04/06/13 16:22:46,5681");
        map.put("second", "04/06/13 16:22:54,9696");
        map.put("third", "00:00:08,4015");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "05");
        map.put("first", "04/06/13 16:23:07,4916");
        map.put("second", "04/06/13 16:25:25,5689");
        map.put("third", "00:02:18,0773");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "06");
        map.put("first", "04/06/13 16:31:39,2299");
        map.put("second", "04/06/13 16:32:02,7835");
        map.put("third", "00:00:23,5536");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "07");
        map.put("first", "04/06/13 16:39:29,9966");
        map.put("second", "04/06/13 16:42:40,6804");
        map.put("third", "00:03:10,6838");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "08");
        map.put("first", "04/06/13 16:52:47,6497");
        map.put("second", "04/06/13 16:52:50,7783");
        map.put("third", "00:00:03,1286");
        mEventList.add(map);

        lvEventos.setAdapter(eventAdapter2);
    }

    /**
     * Follows the four-column structure of demoInterrupcao, with interrupcao_fase1 as the first
     * header cell and ten data rows.
     */
    private void demoInterrupcaoA() {
        HashMap<String, String> map;
        ArrayList<HashMap<String, String>> mEventList;

        map = new HashMap<>();
        mEventList = new ArrayList<>();

        String[] colunas2 = new String[]{"counter", "first", "second", "third"};
        eventAdapter2 = new SimpleAdapter(activity, mEventList, R.layout.row_event2, colunas2,
                new int[]{R.id.EVENTO, R.id.INICIO, R.id.FIM, R.id.DURACAO});
        lvEventos.setAdapter(null);

        map.put("counter", getString(R.string.interrupcao_fase1));
        map.put("first", getString(R.string.inicio));
        map.put("second", getString(R.string.fim));
        map.put("third", getString(R.string.duracao));
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "01");
        map.put("first", "04/06/13 16:10:23,3216");
        map.put("second", "04/06/13 16:10:25,9299");
        map.put("third", "00:00:02,6083");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "02");
        map.put("first", "04/06/13 16:10:31,2549");
        map.put("second", "04/06/13 16:10:33,3798");
        map.put("third", "00:00:02,1249");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "03");
        map.put("first", "04/06/13 16:11:28,1716");
        map.put("second", "04/06/13 16:11:30,5598");
        map.put("third", "00:00:02,3882");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "04");
        map.put("first", "04/06/13 16:11:43,2199");
        map.put("second", "04/06/13 16:11:45,2837");
        map.put("third", "00:00:02,0638");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "05");
        map.put("first", "04/06/13 16:22:15,0081");
        map.put("second", "04/06/13 16:22:35,7820");
        map.put("third", "00:00:20,7739");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "06");
        map.put("first", "04/06/13 16:22:46,5681");
        map.put("second", "04/06/13 16:22:54,9780");
        map.put("third", "00:00:08,4099");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "07");
        map.put("first", "04/06/13 16:23:07,4916");
        map.put("second", "04/06/13 16:25:25,5772");
        map.put("third", "00:02:18,0856");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "08");
        map.put("first", "04/06/13 16:31:39,2299");
        map.put("second", "04/06/13 16:32:02,7918");
        map.put("third", "00:00:23,5619");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "09");
        map.put("first", "04/06/13 16:39:29,9880");
        map.put("second", "04/06/13 16:42:40,6884");
        map.put("third", "00:03:10,7004");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "10");
        map.put("first", "04/06/13 16:52:47,6497");
        map.put("second", "04/06/13 16:52:50,7866");
        map.put("third", "00:00:03,1369");
        mEventList.add(map);

        lvEventos.setAdapter(eventAdapter2);
    }

    /**
     * Follows the same structure, with interrupcao_fase2 as the first header cell and eight data
     * rows.
     */
    private void demoInterrupcaoB() {

        HashMap<String, String> map;
        ArrayList<HashMap<String, String>> mEventList;

        map = new HashMap<>();
        mEventList = new ArrayList<>();

        String colunas2[] = new String[]{"counter", "first", "second", "third"};
        eventAdapter2 = new SimpleAdapter(activity, mEventList, R.layout.row_event2, colunas2,
                new int[]{R.id.EVENTO, R.id.INICIO, R.id.FIM, R.id.DURACAO});
        lvEventos.setAdapter(null);

        map.put("counter", getString(R.string.interrupcao_fase2));
        map.put("first", getString(R.string.inicio));
        map.put("second", getString(R.string.fim));
        map.put("third", getString(R.string.duracao));
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "01");
        map.put("first", "04/06/13 16:10:23,3216");
        map.put("second", "04/06/13 16:10:25,9299");
        map.put("third", "00:00:02,6083");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "02");
        map.put("first", "04/06/13 16:10:31,2549");
        map.put("second", "04/06/13 16:10:33,3798");
        map.put("third", "00:00:02,1249");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "03");
        map.put("first", "04/06/13 16:11:28,1716");
        map.put("second", "04/06/13 16:11:30,5598");
        map.put("third", "00:00:02,3882");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "04");
        map.put("first", "04/06/13 16:11:43,2199");
        map.put("second", "04/06/13 16:11:45,2837");
        map.put("third", "00:00:02,0638");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "05");
        map.put("first", "04/06/13 16:22:15,0081");
        map.put("second", "04/06/13 16:22:35,7820");
        map.put("third", "00:00:20,7739");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "06");
        map.put("first", "04/06/13 16:22:46,5681");
        map.put("second", "04/06/13 16:22:54,9780");
        map.put("third", "00:00:08,4099");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "07");
        map.put("first", "04/06/13 16:23:07,4916");
        map.put("second", "04/06/13 16:25:25,5772");
        map.put("third", "00:02:18,0856");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "08");
        map.put("first", "04/06/13 16:31:39,2299");
        map.put("second", "04/06/13 16:32:02,7918");
        map.put("third", "00:00:23,5619");
        mEventList.add(map);

        lvEventos.setAdapter(eventAdapter2);
    }

    /**
     * Follows the same structure, with interrupcao_fase3 as the first header cell and ten data
     * rows.
     */
    private void demoInterrupcaoC() {

        HashMap<String, String> map;
        ArrayList<HashMap<String, String>> mEventList;

        map = new HashMap<>();
        mEventList = new ArrayList<>();

        String colunas2[] = new String[]{"counter", "first", "second", "third"};
        eventAdapter2 = new SimpleAdapter(activity, mEventList, R.layout.row_event2, colunas2,
                new int[]{R.id.EVENTO, R.id.INICIO, R.id.FIM, R.id.DURACAO});
        lvEventos.setAdapter(null);

        map.put("counter", getString(R.string.interrupcao_fase3));
        map.put("first", getString(R.string.inicio));
        map.put("second", getString(R.string.fim));
        map.put("third", getString(R.string.duracao));
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "01");
        map.put("first", "04/06/13 16:10:49,3216");
        map.put("second", "04/06/13 16:10:52,3799");
        map.put("third", "00:00:03,0583");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "02");
        map.put("first", "04/06/13 16:10:54,6549");
        map.put("second", "04/06/13 16:10:57,1799");
        map.put("third", "00:00:02,5250");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "03");
        map.put("first", "04/06/13 16:11:28,1633");
        map.put("second", "04/06/13 16:11:30,5515");
        map.put("third", "00:00:02,3882");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "04");
        map.put("first", "04/06/13 16:11:43,2116");
        map.put("second", "04/06/13 16:11:45,2753");
        map.put("third", "00:00:02,0637");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "05");
        map.put("first", "04/06/13 16:22:14,9998");
        map.put("second", "04/06/13 16:22:35,7737");
        map.put("third", "00:00:20,7739");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "06");
        map.put("first", "04/06/13 16:22:46,5598");
        map.put("second", "04/06/13 16:22:54,9780");
        map.put("third", "00:00:08,4182");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "07");
        map.put("first", "04/06/13 16:23:07,4832");
        map.put("second", "04/06/13 16:25:25,5772");
        map.put("third", "00:02:18,0940");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "08");
        map.put("first", "04/06/13 16:31:39,2213");
        map.put("second", "04/06/13 16:32:02,7915");
        map.put("third", "00:00:23,5702");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "09");
        map.put("first", "04/06/13 16:39:29,9799");
        map.put("second", "04/06/13 16:42:40,6804");
        map.put("third", "00:03:10,7005");
        mEventList.add(map);

        map = new HashMap<>();
        map.put("counter", "10");
        map.put("first", "04/06/13 16:52:47,6497");
        map.put("second", "04/06/13 16:52:50,7866");
        map.put("third", "00:00:03,1369");
        mEventList.add(map);

        lvEventos.setAdapter(eventAdapter2);
    }

    /**
     * Two dialogs run in sequence: a name dialog, then, on Save, a format list. Picking a format
     * stores the choice in AuxEventos and raises TELA_EVENTOS_SALVAR, and SalvarEventosTask
     * reports the result once an EVENTOS_SALVAR broadcast reaches mReceiver.
     */
    private void salvarEvento() {

        // Declared final so the save listener can read what the user typed when the button is
        // pressed.
        final EditText input = new EditText(activity);
        final String tag = getCurrentEventName(AuxEventos.eventoAtual); //obtem o nome do evento para salvar
        // The default name is Medidor.serieString, an underscore and the event name, passed
        // through Globais.getDiaHoraForMedia.
        final String defaultFilename = Globais.getDiaHoraForMedia(Medidor.serieString + "_" + tag);

        // Index 0 is the txt option and index 1 the csv option; the listener below relies on that
        // order.
        final String[] itensLabel = {getString(R.string.salvar_txt), getString(R.string.salvar_csv)};

        final KDialogListener itensListener = new KDialogListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped item: 0 gives ".txt", 1 gives ".csv", and any
                // other value falls back to ".txt".
                switch (which) {
                    case 0:
                        AuxEventos.extension = ".txt";
                        break;
                    case 1:
                        AuxEventos.extension = ".csv";
                        break;
                    default:
                        AuxEventos.extension = ".txt";
                        break;
                }
                dialog.dismiss();
                // The flag is raised only after the extension is set, so the filename and
                // extension are both in AuxEventos when the request is flagged.
                Globais.TELA_EVENTOS_SALVAR = true;
                MessageHandler.addMessage(activity, R.string.carregando);
            }

        };

        String title = getString(R.string.salvar);
        String message = getString(R.string.escolher_nome);
        String saveButton = getString(R.string.salvar);
        String cancelButton = getString(R.string.cancelar);

        input.setText(defaultFilename);
        // Selecting the whole default name lets a single keystroke replace it.
        input.selectAll();

        final KDialogListener saveListener = new KDialogListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String filename = input.getText().toString();
                // An empty entry falls back to the default name, but whitespace-only text is kept
                // as typed.
                if (filename.equals(""))
                    filename = defaultFilename;
                AuxEventos.filename = filename;
                String title = getString(R.string.escolher_formato);
                // Chained from the first dialog, so the format is asked for only after a name has
                // been accepted.
                AlertDialog.Builder formatDialog = KDialog.buildDialog(activity, title);
                formatDialog.setItems(itensLabel, itensListener);
                // Back does not dismiss this list; it closes through the dismiss call in the item
                // listener once a format is chosen.
                formatDialog.setCancelable(false);
                formatDialog.show();
            }
        };

        // The cancel button has a null listener, so it only closes the dialog and nothing is
        // stored in AuxEventos.
        AlertDialog.Builder saveDialog = KDialog.buildTwoOptionDialog(activity, title, message,
                saveButton, saveListener, cancelButton, null);
        // The EditText becomes the body of the name dialog, shown below the message.
        saveDialog.setView(input);
        saveDialog.show();

    }

    /**
     * Asks for confirmation, and only the yes answer raises TELA_EVENTOS_APAGAR. ApagarEventosTask
     * shows the result once an EVENTOS_APAGAR broadcast reaches mReceiver.
     */
    private void apagarEvento() {
        String title = getString(R.string.apagar);
        String message = getString(R.string.apagar_memoria_confirmacao);

        KDialogListener yesListener = new KDialogListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                MessageHandler.addMessage(activity, R.string.carregando);
                Globais.TELA_EVENTOS_APAGAR = true;
            }

        };

        KDialog.buildYesNoDialog(activity, title, message, yesListener, null).show();

    }

    /**
     * The six read items pass codes 19 to 24 to chamarEvento, save and erase open their dialogs,
     * and any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true reports the item as handled; only the default branch takes its value from the
        // superclass.
        boolean ok = true;

        switch (item.getItemId()) {

            case R.id.eventos_salvar:
                salvarEvento();
                break;

            case R.id.eventos_afundamento:
                chamarEvento(19);
                break;

            case R.id.eventos_elevacao:
                chamarEvento(20);
                break;

            case R.id.eventos_interrupcao:
                chamarEvento(21);
                break;

            case R.id.eventos_interrupcao_fase1:
                chamarEvento(22);
                break;

            case R.id.eventos_interrupcao_fase2:
                chamarEvento(23);
                break;

            case R.id.eventos_interrupcao_fase3:
                chamarEvento(24);
                break;

            case R.id.eventos_apagar_memoria:
                apagarEvento();
                break;

            default:
                ok = super.onOptionsItemSelected(item);
                break;
        }

        return ok;
    }

    /**
     * One receiver is registered for three actions, and onReceive tells them apart by the action
     * string. The single unregisterReceiver in pause removes all three registrations at once.
     */
    private void registerBroadcasts() {

        IntentFilter filter = new IntentFilter("br.com.pelnovel.krondroid.EVENTOS_LER");
        activity.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("br.com.pelnovel.krondroid.EVENTOS_SALVAR");
        activity.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("br.com.pelnovel.krondroid.EVENTOS_APAGAR");
        activity.registerReceiver(mReceiver, filter);
    }

    /**
     * Runs on the main thread. For each of the three actions it reads the boolean extra "sucesso"
     * and starts the matching task; a missing extra counts as failure because the default is
     * false.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("br.com.pelnovel.krondroid.EVENTOS_LER")) {
                boolean status = intent.getBooleanExtra("sucesso", false);
                // Creates a new task for each broadcast, since an AsyncTask instance can be
                // executed only once.
                new ResultadoLeituraTask(status).execute("");
            } else if (action.equals("br.com.pelnovel.krondroid.EVENTOS_SALVAR")) {
                boolean status = intent.getBooleanExtra("sucesso", false);
                SalvarEventosTask task = new SalvarEventosTask(status);
                task.execute("");
            } else if (action.equals("br.com.pelnovel.krondroid.EVENTOS_APAGAR")) {
                boolean status = intent.getBooleanExtra("sucesso", false);
                new ApagarEventosTask(status).execute("");
            }
        }

    };

    /**
     * doInBackground returns at once, and the work is in onPostExecute, which AsyncTask runs on
     * the main thread so it can touch the list, the menu and dialogs.
     */
    public class ResultadoLeituraTask extends AsyncTask<String, String, String> {

        /**
         * Copied from the broadcast's "sucesso" extra.
         */
        boolean ok;

        ResultadoLeituraTask(boolean ok) {
            this.ok = ok;
        }

        @Override
        protected String doInBackground(String... v) {
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // Pairs with the addMessage made in chamarEvento when the read was requested.
            MessageHandler.pollMessage();
            Globais.polling = Globais.normalPolling;  //restaurar polling normal
            // Detaching before choosing leaves the list empty on failure instead of showing
            // earlier rows.
            lvEventos.setAdapter(null);
            // Save becomes available after a successful read and is disabled again after a failed
            // one.
            miSalvar.setEnabled(ok);
            if (ok) {
                // AuxEventos.afundamentoElevacao picks the layout: true uses the five-column
                // eventAdapter1 and false the four-column eventAdapter2, both over
                // AuxEventos.mEventList.
                lvEventos.setAdapter(AuxEventos.afundamentoElevacao ? eventAdapter1 : eventAdapter2);
            } else {
                String title = getString(R.string.aviso);
                String message = getString(R.string.sem_eventos);
                AlertDialog.Builder alert = KDialog.buildOkDialog(activity, title, message, null);
                alert.show();
            }
        }
    }

    /**
     * Shows the outcome of a save requested through salvarEvento in an OK dialog.
     */
    public class SalvarEventosTask extends AsyncTask<String, String, String> {

        boolean ok;

        public SalvarEventosTask(boolean ok) {
            this.ok = ok;
        }

        @Override
        protected String doInBackground(String... v) {
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // Pairs with the addMessage made in the format listener when a format was picked.
            MessageHandler.pollMessage();
            String title = getString(R.string.aviso);
            String message = getString(ok ? R.string.salvar_sucesso : R.string.salvar_falha);
            KDialog.buildOkDialog(activity, title, message, null).show();
        }
    }

    /**
     * Shows the outcome of an erase requested through apagarEvento in an OK dialog.
     */
    public class ApagarEventosTask extends AsyncTask<String, String, String> {

        boolean ok;

        public ApagarEventosTask(boolean ok) {
            this.ok = ok;
        }

        @Override
        protected String doInBackground(String... v) {
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // Pairs with the addMessage made in the yes listener of apagarEvento.
            MessageHandler.pollMessage();
            String title = getString(R.string.aviso);
            String message = getString(ok ? R.string.apagar_memoria_sucesso : R.string.apagar_memoria_falha);
            KDialog.buildOkDialog(activity, title, message, null).show();
        }
    }

}
