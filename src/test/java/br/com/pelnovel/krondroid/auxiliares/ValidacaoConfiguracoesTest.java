/*
 * Checks the input rules of the settings validators AuxParametros, AuxEventos and AuxProdist. Each
 * refused case must return false from checar and leave a dialog holding the exact error string.
 * The accepted cases then read the converted values back through their getters. Before each test a
 * fresh Activity is built to host the validators' dialogs, and recusado ties each refusal to the
 * text of the last dialog that AuxTeste finds.
 */
package br.com.pelnovel.krondroid.auxiliares;

import android.app.Activity;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.AuxTeste;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static br.com.pelnovel.krondroid.AuxTeste.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J17: the rules the settings screens check before writing (AuxParametros, AuxEventos,
 * AuxProdist); a refused value shows its error and nothing is accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidacaoConfiguracoesTest {

	/**
	 * Rebuilt before every test so dialogs from one test never become the "last dialog" seen by
	 * another.
	 */
	private Activity tela;

	@Before
	public void criarTela() {
		// setup() drives the activity through its start-up lifecycle, so the validators can show
		// dialogs on it.
		tela = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The refusal counts only when both hold: checar returned false and the last dialog shows
	 * exactly this message.
	 */
	private static void recusado(boolean aceito, String mensagem) {
		assertFalse(aceito);
		assertEquals(mensagem, AuxTeste.mensagem(AuxTeste.ultimoDialogo()));
	}

	@Test
	public void parametrosRecusamTPTCETIForaDosLimites() {
		AuxParametros p = new AuxParametros(tela);
		// The TP field is refused both when it is empty and when it is 10000.
		recusado(p.checar("", "1", 0, "1"), texto(R.string.tp_invalido));
		recusado(p.checar("10000", "1", 0, "1"), texto(R.string.tp_invalido));
		// The TC field is refused when it is negative and when it is not a number.
		recusado(p.checar("1", "-1", 0, "1"), texto(R.string.tc_invalido));
		recusado(p.checar("1", "x", 0, "1"), texto(R.string.tc_invalido));
		// The TI field is refused at 61 and when it is empty.
		recusado(p.checar("1", "1", 0, "61"), texto(R.string.ti_invalido));
		recusado(p.checar("1", "1", 0, ""), texto(R.string.ti_invalido));

		// These are the highest values tested for TP and TI, and both are accepted, so the upper
		// bounds 9999.9 and 60 are inclusive.
		assertTrue(p.checar("9999.9", "0", 3, "60"));
		assertEquals(9999.9f, p.getTP(), 0);
		assertEquals(48, p.getTL());	// spinner position 3
		assertEquals(60, p.getTI());
	}

	@Test
	public void eventosRecusamLimitesForaDaFaixaOuForaDeOrdem() {
		AuxEventos e = new AuxEventos(tela);
		String afundamento = texto(R.string.configuracoes_afundamento) + ": ";
		String elevacao = texto(R.string.configuracoes_elevacao) + ": ";
		// A dip threshold of 0 is refused, and the message is prefixed with the dip label.
		recusado(e.checar("0", "2", "110", "2", "10", "2", "220", 1), afundamento + texto(R.string.limite_invalido));
		recusado(e.checar("90", "0", "110", "2", "10", "2", "220", 1), afundamento + texto(R.string.histerese_invalida));
		// A swell threshold of 100 is refused under the swell label.
		recusado(e.checar("90", "2", "100", "2", "10", "2", "220", 1), elevacao + texto(R.string.limite_invalido));
		// An interruption threshold above the dip one.
		recusado(e.checar("10", "2", "110", "2", "20", "2", "220", 1), afundamento + texto(R.string.limite_invalido));
		// A nominal voltage of 10000 is refused with no label prefix.
		recusado(e.checar("90", "2", "110", "2", "10", "2", "10000", 1), texto(R.string.tensao_nominal_invalida));

		// The last argument scales the nominal voltage: 13.8 × 1000 gives the 13800 checked below.
		assertTrue(e.checar("90", "2", "110", "2", "10", "2", "13.8", 1000));
		assertEquals(13800f, e.getTensaoNominal(), 0);
	}

	@Test
	public void prodistRecusaLimitesForaDaFaixaOuForaDeOrdem() {
		AuxProdist p = new AuxProdist(tela);
		// An empty adequate-upper limit is refused first, before the other fields matter.
		recusado(p.checar("", 1, "202", 1, "240", 1, "191", 1), texto(R.string.adequada_superior_invalida));
		recusado(p.checar("231", 1, "202", 1, "240", 1, "999901", 1), texto(R.string.precaria_inferior_invalida));
		String superior = " " + texto(R.string.limite_superior);
		// The precarious upper limit of 233 is below the adequate upper limit of 240, so the pair
		// is refused with a composed message.
		recusado(p.checar("240", 1, "202", 1, "233", 1, "191", 1), texto(R.string.configuracoes_tensao_precaria)
				+ superior + " " + texto(R.string.e) + " " + texto(R.string.configuracoes_tensao_adequada) + superior
				+ " " + texto(R.string.adequada_precaria_inconsistencia));

		// The multiplier applies here too: 0.25 × 1000 gives 250.
		assertTrue(p.checar("0.25", 1000, "202", 1, "260", 1, "191", 1));
		assertEquals(250f, p.getAdeqSup(), 0);
	}
}
