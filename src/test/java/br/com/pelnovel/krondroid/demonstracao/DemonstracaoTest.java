/*
 * Walks the demonstration path with no meter attached. The start_demo menu item opens
 * MenuActivity, its first grid item opens FragmentActivity, and the current menu item fills
 * panel1. The panel's three current lines are then checked for format and simulated range.
 */
package br.com.pelnovel.krondroid.demonstracao;

import android.widget.GridView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.AuxTeste;
import br.com.pelnovel.krondroid.activities.FragmentActivity;
import br.com.pelnovel.krondroid.activities.Main;
import br.com.pelnovel.krondroid.activities.MenuActivity;
import br.com.pelnovel.krondroid.activities.fragments.MedidorFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5: "Demonstração" fills the live screens with simulated values, with no meter.
 */
@RunWith(RobolectricTestRunner.class)
public class DemonstracaoTest {

	@Test
	public void paineisDoMedidorMostramValoresSimulados() {
		AuxTeste.reiniciarEstado();
		Main main = AuxTeste.abrirMain();
		shadowOf(main).clickMenuItem(R.id.start_demo);
		MenuActivity menu = AuxTeste.abrirIniciada(main, MenuActivity.class);
		shadowOf((GridView) menu.findViewById(R.id.gridView1)).performItemClick(0);
		FragmentActivity tela = AuxTeste.abrirIniciada(menu, FragmentActivity.class);
		// The subtitle carries the DEMO serial in place of a real meter's serial.
		assertEquals("MULTKNG N\u00ba S\u00e9rie DEMO - TL 00", tela.getActionBar().getSubtitle());

		shadowOf(tela).clickMenuItem(R.id.medidor_corrente);
		// Polls until panel1 no longer starts with "...", which means simulated values have
		// arrived.
		AuxTeste.esperar("valores simulados", 250, () -> !MedidorFragmentTest.painel(tela, R.id.panel1).startsWith("..."));
		// The panel joins its lines with "|", so index 0 to 2 are Ia, Ib and Ic.
		String[] linhas = MedidorFragmentTest.painel(tela, R.id.panel1).split("\\|");
		// Ia, Ib and Ic are drawn from 4.922, 4.723 and 5.022 A plus up to 0.16 A.
		double[] base = { 4.922, 4.723, 5.022 };
		for (int i = 0; i < 3; i++) {
			// Each line has one integer digit, a comma decimal separator and three decimals.
			assertTrue(linhas[i], linhas[i].matches("\\d,\\d{3} A"));
			double v = Double.parseDouble(linhas[i].replace(" A", "").replace(',', '.'));
			// The upper bound allows 0.161 rather than 0.16 so three-decimal rounding passes; for
			// Ia the range is 4.922 to 5.083.
			assertTrue(linhas[i], v >= base[i] && v <= base[i] + 0.161);
		}
	}
}
