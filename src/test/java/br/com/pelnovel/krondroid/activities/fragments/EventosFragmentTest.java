/*
 * Drives the events screen against a simulated meter: it seeds registers, coils and file records,
 * opens grid cell 3, touches action-bar items, and checks the list rows, the exported CSV and the
 * coils left set. `afundamento` builds sag records, and `linha` renders one list row through the
 * adapter and reads its columns. The single test runs in order and reuses the meter's state: it
 * lists and exports sags, lists interruptions, erases the memory, then asks for swells and finds
 * none.
 */
package br.com.pelnovel.krondroid.activities.fragments;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.AuxTeste;
import br.com.pelnovel.krondroid.activities.FragmentActivity;
import br.com.pelnovel.krondroid.stubs.MedidorSimulado;
import br.com.pelnovel.krondroid.util.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static br.com.pelnovel.krondroid.AuxTeste.clicar;
import static br.com.pelnovel.krondroid.AuxTeste.texto;
import static br.com.pelnovel.krondroid.AuxTeste.ultimoDialogo;
import static br.com.pelnovel.krondroid.activities.fragments.AuxTelaTeste.esperarDialogo;
import static br.com.pelnovel.krondroid.activities.fragments.AuxTelaTeste.tocar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J10: the events screen (grid cell 3) lists the sags and interruptions the meter holds, exports
 * them and erases the meter's event memory.
 */
@RunWith(RobolectricTestRunner.class)
public class EventosFragmentTest {

	/** A sag record (file 19): phase mask, start dd mm yy hh mm ss cccc, duration hh mm ss cccc, volts. */
	private static byte[] afundamento(int fases, int segundo, float volts) {
		// The volts fill the last four bytes. The fixed bytes give start 15/03/24 14:30:ss,1234
		// and duration 00:00:02,7167, as the row assertions below confirm.
		byte[] v = MedidorSimulado.floatParaBytes(volts);
		return new byte[] { (byte) fases, 0x15, 0x03, 0x24, 0x14, 0x30, (byte) segundo, 0x12, 0x34,
				0x00, 0x00, 0x02, 0x71, 0x67, v[0], v[1], v[2], v[3] };
	}

	private static String[] linha(ListView lista, int posicao) {
		ListAdapter adaptador = lista.getAdapter();
		// Passing null as convertView asks the adapter to build the row view instead of recycling
		// one.
		View v = adaptador.getView(posicao, null, lista);
		int[] ids = { R.id.EVENTO, R.id.INICIO, R.id.FIM, R.id.DURACAO, R.id.FASE };
		String[] r = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			TextView t = (TextView) v.findViewById(ids[i]);
			// A column the row lacks yields null instead of failing; interruption rows rely on
			// this because they have no phase.
			r[i] = (t == null) ? null : String.valueOf(t.getText());
		}
		return r;
	}

	@Test
	public void listaExportaEApagaEventos() throws Exception {
		MedidorSimulado medidor = AuxTeste.instalarMedidor();
		AuxTeste.preencherMedidor(medidor, 1234567, 0x62, 40, 1, 0);
		medidor.setRegistroEntrada(33911, 0);         // memory free
		medidor.setRegistroEntrada(33913, 0x0104);    // meter clock 01/04/24 09:08:07
		medidor.setRegistroEntrada(33914, 0x2409);
		medidor.setRegistroEntrada(33915, 0x0807);
		// Register 33916 is set to the number of records the step puts in the file: 2 sags here, 1
		// interruption later and 0 after erasing.
		medidor.setRegistroEntrada(33916, 2);
		// Clearing coils 100 to 106 means later true readings come from the screen: 101 after
		// listing sags, 103 for interruptions, 100 for the erase and 102 for swells.
		for (int bobina = 100; bobina <= 106; bobina++)
			medidor.setBobina(bobina, false);
		// Phase mask 5 (bits for A and C) shows as "Va/Vc", and mask 7 as "Va/Vb/Vc".
		medidor.setRegistroArquivo(19, 0, afundamento(5, 0x45, 159.636f));
		medidor.setRegistroArquivo(19, 1, afundamento(7, 0x50, 99.5f));

		FragmentActivity tela = AuxTelaTeste.abrirCelula(3);
		assertTrue(AuxTelaTeste.telaAtual(tela) instanceof EventosFragment);
		ListView lista = (ListView) tela.findViewById(R.id.lv_eventos);

		tocar(tela, R.id.eventos_afundamento);
		AuxTeste.esperar("a lista de afundamentos", 50, () -> lista.getAdapter() != null);
		// Position 0 is a title row, so two records give a count of 3.
		assertEquals(3, lista.getAdapter().getCount());
		String[] titulos = linha(lista, 0);
		assertEquals(texto(R.string.afundamento_title), titulos[0]);
		assertEquals(texto(R.string.fase), titulos[4]);
		String[] primeiro = linha(lista, 1);
		assertEquals("01", primeiro[0]);
		assertEquals("15/03/24\n14:30:45,1234", primeiro[1]);
		assertEquals("00:00:02,7167", primeiro[2]);
		assertEquals("159.636 V", primeiro[3]);
		assertEquals("Va/Vc", primeiro[4]);
		assertEquals("Va/Vb/Vc", linha(lista, 2)[4]);
		assertTrue(medidor.getBobina(101));

		tocar(tela, R.id.eventos_salvar);
		AlertDialog nome = ultimoDialogo();
		((EditText) shadowOf(nome).getView()).setText("sags_teste");
		clicar(nome, AlertDialog.BUTTON_POSITIVE);
		// Item 1 of the list shown after naming picks the export that writes the .csv file read
		// below.
		shadowOf(ultimoDialogo()).clickOnItem(1);
		esperarDialogo(texto(R.string.salvar_sucesso));
		String csv = AuxTelaTeste.lerArquivo(Storage.getKrondroidPath("Eventos"), "sags_teste.csv", "UTF-16");
		assertTrue(csv, csv.contains("Data:=\"01/04/24\";"));
		assertTrue(csv, csv.contains("Hora:09:08:07;"));
		assertTrue(csv, csv.contains("01;=\"15/03/24 14:30:45,1234\";=\"00:00:02,7167\";159.636 V;Va/Vc;"));
		assertTrue(csv, csv.contains("02;=\"15/03/24 14:30:50,1234\";=\"00:00:02,7167\";99.500 V;Va/Vb/Vc;"));
		clicar(ultimoDialogo(), AlertDialog.BUTTON_NEUTRAL);

		// An interruption record (file 21): start and end dd mm yy hh mm ss cccc, duration.
		medidor.setRegistroEntrada(33916, 1);
		// Start 02/04/24 08:00:00,0001, end 02/04/24 08:01:30,2500 and duration 00:01:30,2499, as
		// asserted below.
		medidor.setRegistroArquivo(21, 0, new byte[] { 0x02, 0x04, 0x24, 0x08, 0x00, 0x00, 0x00, 0x01,
				0x02, 0x04, 0x24, 0x08, 0x01, 0x30, 0x25, 0x00, 0x00, 0x01, 0x30, 0x24, (byte) 0x99, 0 });
		// The sag adapter is kept so the wait ends only when a new adapter replaces it; the sag
		// list is still showing while the read runs.
		ListAdapter afundamentos = lista.getAdapter();
		tocar(tela, R.id.eventos_interrupcao);
		AuxTeste.esperar("a lista de interrupções", 50, () -> lista.getAdapter() != null && lista.getAdapter() != afundamentos);
		assertEquals(2, lista.getAdapter().getCount());
		assertEquals(texto(R.string.interrupcao_title), linha(lista, 0)[0]);
		assertArrayEquals(new String[] { "01", "02/04/24\n08:00:00,0001", "02/04/24\n08:01:30,2500", "00:01:30,2499", null },
				linha(lista, 1));
		assertTrue(medidor.getBobina(103));

		tocar(tela, R.id.eventos_apagar_memoria);
		// Erasing first asks for confirmation, and coil 100 is checked only after the positive
		// button is clicked.
		assertEquals(texto(R.string.apagar_memoria_confirmacao), AuxTeste.mensagem(ultimoDialogo()));
		clicar(ultimoDialogo(), AlertDialog.BUTTON_POSITIVE);
		esperarDialogo(texto(R.string.apagar_memoria_sucesso));
		assertTrue(medidor.getBobina(100));
		clicar(ultimoDialogo(), AlertDialog.BUTTON_NEUTRAL);

		// With the memory erased the meter counts no swell: the screen says so.
		medidor.setRegistroEntrada(33916, 0);
		// With a count of 0 the screen shows the no-events dialog instead of a list, yet coil 102
		// is still set.
		tocar(tela, R.id.eventos_elevacao);
		esperarDialogo(texto(R.string.sem_eventos));
		assertTrue(medidor.getBobina(102));
	}
}
