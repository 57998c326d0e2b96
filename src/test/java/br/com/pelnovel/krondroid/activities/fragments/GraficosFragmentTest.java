/*
 * Runs the charts screen end to end against a simulated meter. The test installs and fills the
 * meter, connects, opens the second cell of the menu grid, picks a quantity from the options menu
 * and waits until the last point of each chart series equals the float put into the meter. It then
 * checks that choosing a time window stores that choice in the shared preferences and gives the
 * chart a new dataset, which fills again. Both helpers read the dataset of the chart view that is
 * the first child of the charts layout.
 */
package br.com.pelnovel.krondroid.activities.fragments;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.AuxTeste;
import br.com.pelnovel.krondroid.activities.FragmentActivity;
import br.com.pelnovel.krondroid.activities.MenuActivity;
import br.com.pelnovel.krondroid.components.XYGraphView;
import br.com.pelnovel.krondroid.stubs.MedidorSimulado;

import org.afree.data.xy.XYDataset;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static br.com.pelnovel.krondroid.AuxTeste.ultimoDialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * J9: Gráficos (grid 2) plots the chosen quantity in the chosen time window as the meter is polled.
 */
@RunWith(RobolectricTestRunner.class)
public class GraficosFragmentTest {

	/**
	 * The chart is taken as child 0 of ll_graficos, so the cast fails if another view comes first
	 * there.
	 */
	private static XYDataset dados(FragmentActivity tela) {
		LinearLayout graficos = (LinearLayout) tela.findViewById(R.id.ll_graficos);
		return ((XYGraphView) graficos.getChildAt(0)).getChart().getXYPlot().getDataset();
	}

	/** The last point of each series of the chart, joined by "|". */
	private static String ultimosPontos(FragmentActivity tela) {
		XYDataset d = dados(tela);
		StringBuilder s = new StringBuilder();
		// An empty series adds "-", and any other adds the Y of its last item through string
		// concatenation of a double, so current series ending at 5.5, 12.25 and 15 give
		// "5.5|12.25|15.0".
		for (int i = 0; i < d.getSeriesCount(); i++)
			s.append(i > 0 ? "|" : "").append(d.getItemCount(i) == 0 ? "-" : "" + d.getYValue(i, d.getItemCount(i) - 1));
		return s.toString();
	}

	@Test
	public void graficoRecebeOsPontosDaGrandezaEscolhida() {
		MedidorSimulado medidor = AuxTeste.instalarMedidor();
		AuxTeste.preencherMedidor(medidor, 1234567, 0x62, 40, 1, 0);
		AuxTeste.preencherEntrada(medidor, 30003, 74, 0);
		AuxTeste.preencherEntrada(medidor, 33001, 12, 0);
		medidor.setFloatEntrada(30021, 5.5f);    // Ia, Ib, Ic
		medidor.setFloatEntrada(30023, 12.25f);
		medidor.setFloatEntrada(30025, 15f);
		medidor.setFloatEntrada(30027, 60f);     // frequency of line A, IEC frequency
		medidor.setFloatEntrada(30033, 59.5f);
		MenuActivity menu = AuxTeste.conectar();
		shadowOf((GridView) menu.findViewById(R.id.gridView1)).performItemClick(1);
		FragmentActivity tela = AuxTeste.abrirIniciada(menu, FragmentActivity.class);

		shadowOf(tela).clickMenuItem(R.id.graficos_corrente);
		assertEquals("Ia", ((TextView) tela.findViewById(R.id.tv_fase1)).getText());
		// Points arrive only as the meter is polled, so this is a bounded wait rather than an
		// immediate assertion.
		AuxTeste.esperar("os pontos da corrente", 250, () -> ultimosPontos(tela).equals("5.5|12.25|15.0"));

		// Frequency has two series: line A and IEC; the middle legend entry is hidden.
		shadowOf(tela).clickMenuItem(R.id.graficos_frequencia);
		assertEquals(View.GONE, tela.findViewById(R.id.tv_fase2).getVisibility());
		// Frequency has just two series, so the joined string has two parts.
		AuxTeste.esperar("os pontos da frequência", 250, () -> ultimosPontos(tela).equals("60.0|59.5"));

		// A new window is kept and restarts the chart.
		XYDataset antes = dados(tela);
		shadowOf(tela).clickMenuItem(R.id.graficos_configurar_tempo);
		// Picks entry 3 of the time window dialog, which the next line expects to be stored as the
		// index 3.
		shadowOf(ultimoDialogo()).clickOnItem(3);
		// The default 0 of getInt is returned only if the key was never written, so reading 3
		// shows the choice was stored.
		assertEquals(3, tela.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getInt("timeConfig", 0));
		// This compares identity, so it passes only if the screen built a new dataset object
		// rather than clearing the old one.
		assertNotSame(antes, dados(tela));
		// The new chart gets its points from the same meter values, so it ends at the same numbers
		// as before.
		AuxTeste.esperar("os pontos no gráfico novo", 250, () -> ultimosPontos(tela).equals("60.0|59.5"));
	}
}
