/*
 * Opens measurement screens from the home grid against a simulated meter and checks what each
 * derives from registers: texts, units, graph datasets, the gauge angle and visibility. preparar
 * installs and fills the meter and resets static fields of AuxHarmonicos and
 * DesequilibrioTratamentoBridge. A previous test can leave those fields changed; the harmonics
 * test moves the channel to 1. Each test writes registers before opening a cell, then polls with
 * esperarTexto, because values only appear after the screen has read the meter. The last test uses
 * demo mode from Main instead of the meter.
 */
package br.com.pelnovel.krondroid.activities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.AuxTeste;
import br.com.pelnovel.krondroid.activities.FragmentActivity;
import br.com.pelnovel.krondroid.activities.Main;
import br.com.pelnovel.krondroid.activities.MenuActivity;
import br.com.pelnovel.krondroid.auxiliares.AuxHarmonicos;
import br.com.pelnovel.krondroid.components.BarGraphView;
import br.com.pelnovel.krondroid.components.ModernGauge;
import br.com.pelnovel.krondroid.comunicacao.tratamento.DesequilibrioTratamentoBridge;
import br.com.pelnovel.krondroid.stubs.MedidorSimulado;

import org.afree.chart.plot.CategoryPlot;
import org.afree.data.category.CategoryDataset;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J11, J12, J15, J16, J20, J21: the screens of grid cells 4, 5, 7, 8, 12 and 13 show what the
 * meter holds, live and (J5) in demo mode.
 */
@RunWith(RobolectricTestRunner.class)
public class TelasMedicaoTest {

	/**
	 * Recreated by preparar before each test.
	 */
	private MedidorSimulado medidor;

	@Before
	public void preparar() {
		medidor = AuxTeste.instalarMedidor();
		AuxTeste.preencherMedidor(medidor, 1234567, 0x62, 40, 1, 0);
		// Channel 0 (Va), scale 100 % and the fundamental shown are the state the harmonics
		// assertions start from.
		AuxHarmonicos.posicaoAtual = 0;
		AuxHarmonicos.rangeMax = 100.0;
		AuxHarmonicos.mostrarFundamental = true;
		DesequilibrioTratamentoBridge.anguloAtual = 0;
	}

	/** Grid cell n (1-based, as the user counts them) of the home screen. */
	private static FragmentActivity abrirCelula(MenuActivity menu, int celula) {
		GridView grade = (GridView) menu.findViewById(R.id.gridView1);
		// The grid is zero-based, so cell 4 is position 3.
		shadowOf(grade).performItemClick(celula - 1);
		return AuxTeste.abrirIniciada(menu, FragmentActivity.class);
	}

	private static String tv(Activity a, int id) {
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	/** Polls until view id shows `esperado`. */
	private static void esperarTexto(Activity a, int id, String esperado) {
		AuxTeste.esperar("'" + esperado + "' na tela", 250, () -> esperado.equals(tv(a, id)));
	}

	private void floats(int registro, float... valores) {
		// Each float takes two registers, so value i goes to registro + 2i; floats(30201, ...)
		// with eight values fills 30201 to 30216.
		for (int i = 0; i < valores.length; i++)
			medidor.setFloatEntrada(registro + 2 * i, valores[i]);
	}

	/** Phase voltages and line currents (30005×22), as the phasors and harmonics read them. */
	private void tensoesCorrentes(float va, float vb, float vc, float ia, float ib, float ic) {
		// The 22 registers from 30005 are zeroed first; voltages then sit at 30011, 30013 and
		// 30015 and currents at 30021, 30023 and 30025.
		AuxTeste.preencherEntrada(medidor, 30005, 22, 0);
		floats(30011, va, vb, vc);
		floats(30021, ia, ib, ic);
	}

	@Test
	public void energiasDemandasComPrefixos() {
		// EA+, ER+, EA-, ER-, MDA, DA, MDS, DS
		floats(30201, 123.45f, 2500000f, -12.5f, 0f, 3.21f, 1.5f, 4.75f, 2.25f);
		FragmentActivity tela = abrirCelula(AuxTeste.conectar(), 4);

		esperarTexto(tela, R.id.tv_eap_valor, "123.45");
		assertEquals("kWh", tv(tela, R.id.tv_eap_medida));
		// The expected texts show the prefix rule by example: 2 500 000 becomes "2.500" with M, 0
		// becomes "0.00" in plain VArh, and EA- of -12.5 is shown without its sign.
		assertEquals("2.500", tv(tela, R.id.tv_erp_valor));
		assertEquals("MVArh", tv(tela, R.id.tv_erp_medida));
		assertEquals("12.50", tv(tela, R.id.tv_ean_valor));
		assertEquals("0.00", tv(tela, R.id.tv_ern_valor));
		assertEquals("VArh", tv(tela, R.id.tv_ern_medida));
		assertEquals("3.21", tv(tela, R.id.tv_mda_valor));
		assertEquals("kW", tv(tela, R.id.tv_mda_medida));
		assertEquals("1.50", tv(tela, R.id.tv_da_valor));
		assertEquals("4.75", tv(tela, R.id.tv_mds_valor));
		assertEquals("kVA", tv(tela, R.id.tv_mds_medida));
		assertEquals("2.25", tv(tela, R.id.tv_ds_valor));
	}

	@Test
	public void flickerPstEPltPorFase() {
		// Pst VA, VB, VC then Plt VA, VB, VC
		floats(30083, 0.512f, 0.734f, 1.25f, 0.45f, 0.6f, 0.875f);
		FragmentActivity tela = abrirCelula(AuxTeste.conectar(), 5);

		// Flicker values are shown with three decimals, e.g. 1.25 as "1.250".
		esperarTexto(tela, R.id.tv_pst_valor_va, "0.512");
		assertEquals("0.734", tv(tela, R.id.tv_pst_valor_vb));
		assertEquals("1.250", tv(tela, R.id.tv_pst_valor_vc));
		assertEquals("0.450", tv(tela, R.id.tv_plt_valor_va));
		assertEquals("0.600", tv(tela, R.id.tv_plt_valor_vb));
		assertEquals("0.875", tv(tela, R.id.tv_plt_valor_vc));
		assertEquals("Vb", tv(tela, R.id.tv_pst_fase_vb));
	}

	@Test
	public void harmonicosGraficoEscalaEPaginas() {
		tensoesCorrentes(220.5f, 221f, 219f, 5.25f, 5f, 4.75f);
		// THD V, THD I, grouped THD V, grouped THD I, in hundredths of a percent
		int[] thd = { 345, 300, 280, 1250, 1100, 1000, 120, 110, 100, 900, 800, 700 };
		// Registers from 33001, one per value: 345 is shown as 3.450 % and 120, the seventh, as
		// the grouped 1.200 %.
		for (int i = 0; i < thd.length; i++)
			medidor.setRegistroEntrada(33001 + i, thd[i]);
		// VA and VB orders 1..40 as fractions of the fundamental
		AuxTeste.preencherEntrada(medidor, 34001, 160, 0);
		// Orders 1 to 5 of Va; the graph shows them in percent, so 0.05 is 5.0 and 0.25 is 25.0.
		floats(34001, 1f, 0f, 0.05f, 0f, 0.25f);
		floats(34081, 1f, 0f, 0.08f);
		FragmentActivity tela = abrirCelula(AuxTeste.conectar(), 7);

		esperarTexto(tela, R.id.tv_grafico1, "Amplitude: 220.5 V   THD: 3.450 %   THD agrup.: 1.200 %");
		CategoryDataset dados = dadosDoGrafico(tela, R.id.ll_grafico1);
		// One column per order, 1 to 40.
		assertEquals(40, dados.getColumnCount());
		assertEquals(5.0, dados.getValue("Va", "3").doubleValue(), 1e-4);
		assertEquals(25.0, dados.getValue("Va", "5").doubleValue(), 1e-4);
		assertEquals(View.INVISIBLE, tela.findViewById(R.id.tv_extrapolacao).getVisibility());

		// Scale 20 %: order 5 (25 %) is above it; hiding the fundamental drops order 1.
		shadowOf(tela).clickMenuItem(R.id.harmonicos_20);
		shadowOf(tela).clickMenuItem(R.id.harmonicos_fundamental);
		AuxTeste.esperar("a marca de valores acima da escala", 250,
				() -> tela.findViewById(R.id.tv_extrapolacao).getVisibility() == View.VISIBLE);
		assertEquals(39, dadosDoGrafico(tela, R.id.ll_grafico1).getColumnCount());

		// A fling to the left shows VB, which is then the channel read.
		deslizarParaEsquerda(tela.findViewById(R.id.rl_grafico1));
		assertEquals(1, AuxHarmonicos.posicaoAtual);
		// Vb's THD 300 and grouped THD 110 from the table above become 3.000 % and 1.100 %; order
		// 3's 0.08 becomes 8.0.
		esperarTexto(tela, R.id.tv_grafico2, "Amplitude: 221.0 V   THD: 3.000 %   THD agrup.: 1.100 %");
		assertEquals(8.0, dadosDoGrafico(tela, R.id.ll_grafico2).getValue("Vb", "3").doubleValue(), 1e-4);
	}

	@Test
	public void diagramaFasorialAngulosEAmplitudes() {
		// Angles VA, VB, VC, IA, IB, IC
		floats(33843, 0f, -120f, 120f, -30f, -150f, 90f);
		// IB of 1500 A is written to test the prefix: it is shown as "1.500 kA".
		tensoesCorrentes(220.5f, 221f, 219f, 5.25f, 1500f, 4.75f);
		FragmentActivity tela = abrirCelula(AuxTeste.conectar(), 8);

		esperarTexto(tela, R.id.tv_valor_va, "220.5 V");
		// Angles keep four significant digits: 0 as "0.000", -120 as "-120.0" and -30 as "-30.00".
		assertEquals("0.000º", tv(tela, R.id.tv_angulo_va));
		assertEquals("-120.0º", tv(tela, R.id.tv_angulo_vb));
		assertEquals("120.0º", tv(tela, R.id.tv_angulo_vc));
		assertEquals("-30.00º", tv(tela, R.id.tv_angulo_ia));
		assertEquals("5.250 A", tv(tela, R.id.tv_valor_ia));
		assertEquals("1.500 kA", tv(tela, R.id.tv_valor_ib));
		assertEquals("Vb: ", tv(tela, R.id.tv_fase_vb));

		// The options dialog hides a phasor with its row of texts.
		shadowOf(tela).clickMenuItem(R.id.diagrama_fasorial_parametros);
		AuxTeste.rodarLooper();
		AlertDialog d = AuxTeste.ultimoDialogo();
		// Item 4 of the list is IB, in the order VA, VB, VC, IA, IB; hiding it removes both the
		// phasor and its row.
		shadowOf(d).clickOnItem(4);
		View linha = (View) tela.findViewById(R.id.tv_valor_ib).getParent();
		assertEquals(View.GONE, linha.getVisibility());
		assertEquals(View.GONE, tela.findViewById(R.id.pl_fase_ib).getVisibility());
		assertEquals(View.VISIBLE, ((View) tela.findViewById(R.id.tv_valor_ia).getParent()).getVisibility());
	}

	@Test
	public void desequilibrioNaoLidoEByteBaixoFF() {
		// FF FF FF 7F on the wire: the meter has no reading.
		medidor.setRegistroEntrada(30075, 0xFFFF);
		medidor.setRegistroEntrada(30076, 0xFF7F);
		FragmentActivity tela = abrirCelula(AuxTeste.conectar(), 12);
		// The screen shows the text "NaN" for this word pair.
		esperarTexto(tela, R.id.tv_desequilibrio_valor, "NaN");

		// 2.5000002 %: least significant byte 0xFF. With the default scale (10 %) the needle
		// goes to 45 degrees.
		floats(30075, Float.intBitsToFloat(0x402000FF));
		esperarTexto(tela, R.id.tv_desequilibrio_valor, "2,500 %");
		ModernGauge gauge = (ModernGauge) tela.findViewById(R.id.modern_gauge);
		// 2.5 is a quarter of the 10 % scale, and 45° is a quarter of 180°.
		AuxTeste.esperar("o ponteiro em 45°", 250, () -> gauge.getAngle() == 45f);
	}

	@Test
	public void fatorPotenciaPorFaseETotalComCapInd() {
		// Zeroes the 32 registers from 30043; the reactive power total is at 30043 and the power
		// factors start at 30059.
		AuxTeste.preencherEntrada(medidor, 30043, 32, 0);
		// Q total < 0: capacitive. PF total, A, B, C then displacement PF total, A, B, C.
		floats(30043, -500f);
		// Worked order: PF total 0.92, A 0.95, B 0.9, C -0.85; displacement PF total 0.97, A 0.98,
		// B 0.96, C 0.99.
		floats(30059, 0.92f, 0.95f, 0.9f, -0.85f, 0.97f, 0.98f, 0.96f, 0.99f);
		FragmentActivity tela = abrirCelula(AuxTeste.conectar(), 13);

		// Positive factors get a leading space, so they line up with the minus sign of negative
		// ones.
		esperarTexto(tela, R.id.tv_fp_la_valor, " 0.950");
		assertEquals("-0.850", tv(tela, R.id.tv_fp_lc_valor));
		assertEquals(" 0.920", tv(tela, R.id.tv_fp_z_valor));
		assertEquals(" 0.960", tv(tela, R.id.tv_fpd_lb_valor));
		assertEquals(" 0.970", tv(tela, R.id.tv_fpd_z_valor));
		// Cap/Ind comes from the total reactive power, so it shows in the total columns only.
		for (int id : new int[] { R.id.tv_fp_z_medida, R.id.tv_fpd_z_medida }) {
			assertEquals("Cap", tv(tela, id));
			assertEquals(View.VISIBLE, tela.findViewById(id).getVisibility());
		}
		assertEquals(View.INVISIBLE, tela.findViewById(R.id.tv_fp_la_medida).getVisibility());
	}

	@Test
	public void demonstracaoPreencheHarmonicosSemMedidor() {
		Main main = AuxTeste.abrirMain();
		// Demo mode is started from Main's menu, and the grid is then reached through the
		// MenuActivity it opens.
		shadowOf(main).clickMenuItem(R.id.start_demo);
		FragmentActivity tela = abrirCelula(AuxTeste.abrirIniciada(main, MenuActivity.class), 7);

		AuxTeste.esperar("os harmônicos simulados", 250, () -> tv(tela, R.id.tv_grafico1)
				.matches("Amplitude: 220\\.\\d V   THD: 7\\.\\d{3}%   THD agrup\\.: 0\\.\\d{3}%"));
		CategoryDataset dados = dadosDoGrafico(tela, R.id.ll_grafico1);
		// Fundamental exactly 100, order 7 near 5 and order 8 zero.
		assertEquals(100.0, dados.getValue("Va", "1").doubleValue(), 0);
		assertEquals(5.0, dados.getValue("Va", "7").doubleValue(), 0.05);
		assertEquals(0.0, dados.getValue("Va", "8").doubleValue(), 0);
	}

	private static CategoryDataset dadosDoGrafico(Activity tela, int idLayout) {
		LinearLayout ll = (LinearLayout) tela.findViewById(idLayout);
		// The layout must hold exactly one chart view, so a redraw replaces the chart instead of
		// adding another.
		assertEquals(1, ll.getChildCount());
		BarGraphView grafico = (BarGraphView) ll.getChildAt(0);
		return ((CategoryPlot) grafico.getChart().getPlot()).getDataset();
	}

	private static void deslizarParaEsquerda(View v) {
		long t = SystemClock.uptimeMillis();
		// All four events share down time t, and their event times are 10 ms apart.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 350, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 200, 200, 0));
		AuxTeste.rodarLooper();
	}
}
