/*
 * Builds a vertical single-series bar chart view in one of two modes: a 42-bar histogram over the
 * category labels in ProdistFragment.faixaGraficos, or up to 40 harmonic orders labelled "1" to
 * "40". Each constructor fills the dataset before styling the chart, because the histogram dataset
 * writes AuxHarmonicos.rangeMax, which createChart then reads as the top of the value axis. The
 * harmonic mode reads the static flags mostrarFundamental and blink, toggles blink on each build
 * and sets AuxHarmonicos.extrapolation.
 */
package br.com.pelnovel.krondroid.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;

import br.com.pelnovel.krondroid.activities.fragments.ProdistFragment;
import br.com.pelnovel.krondroid.auxiliares.AuxHarmonicos;
import br.com.pelnovel.krondroid.util.Globais;

import java.util.ArrayList;

import org.afree.chart.AFreeChart;
import org.afree.chart.ChartFactory;
import org.afree.chart.axis.CategoryLabelPositions;
import org.afree.chart.axis.NumberAxis;
import org.afree.chart.plot.CategoryMarker;
import org.afree.chart.plot.CategoryPlot;
import org.afree.chart.plot.PlotOrientation;
import org.afree.chart.renderer.category.BarRenderer;
import org.afree.data.category.CategoryDataset;
import org.afree.data.category.DefaultCategoryDataset;
import org.afree.graphics.SolidColor;
import org.afree.ui.Layer;
import org.afree.ui.RectangleInsets;

public class BarGraphView extends BarDemoView {

	/**
	 * Chooses which background or foreground markers createChart adds after the common styling.
	 */
	private enum MarkerType {
		MARKER_HISTOGRAMA, MARKER_HARMONICOS
	}

	/**
	 * In harmonic mode the value axis keeps whatever AuxHarmonicos.rangeMax already holds, since
	 * createDatasetHarmonicos does not set it.
	 */
	public BarGraphView(Context context, String tituloDocumento, int cor, float[] dados) { // method harmonicos
		super(context);

		final CategoryDataset dataset = createDatasetHarmonicos(tituloDocumento, dados);
		final AFreeChart chart = createChart(dataset, tituloDocumento, cor, MarkerType.MARKER_HARMONICOS);
		setChart(chart);
	}

	public BarGraphView(Context context, String tituloDocumento, int cor, ArrayList<Short> dados) { // method histograma
		super(context);

		final CategoryDataset dataset = createDatasetHistograma(tituloDocumento, dados);
		final AFreeChart chart = createChart(dataset, tituloDocumento, cor, MarkerType.MARKER_HISTOGRAMA);
		setChart(chart);
	}

	/**
	 * Reads exactly the first 42 entries of dados against the first 42 labels of faixaGraficos, so
	 * both need at least that many or the lookups throw. The running maximum starts at negative
	 * infinity, so the first value always replaces it; rangeMax is that maximum plus 5, e.g. a
	 * highest bar of 37 gives an axis top of 42.
	 */
	private static CategoryDataset createDatasetHistograma(String tituloDocumento, ArrayList<Short> dados) {
		String[] category = ProdistFragment.faixaGraficos;
		final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		double temp = Double.NEGATIVE_INFINITY;

		for (int i = 0; i < 42; i++) {

			if (dados.get(i).floatValue() > temp) {
				temp = dados.get(i).floatValue();
			}

			dataset.addValue(dados.get(i).floatValue(), tituloDocumento, category[i]);
		}

		AuxHarmonicos.rangeMax = temp + 5D;

		return dataset;
	}

	/**
	 * Adds dados[0] to dados[39] under category keys "1" to "40" (index plus one). With
	 * mostrarFundamental false the loop starts at 1, so category "1" is left out and the chart
	 * begins at order 2; dados needs at least 40 entries.
	 */
	private static CategoryDataset createDatasetHarmonicos(String tituloDocumento, float[] dados) {
		final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		int initialPosition=0;

		if(!AuxHarmonicos.mostrarFundamental)
			initialPosition=1;
		for (int i = initialPosition; i < 40; i++) {
			dataset.addValue(dados[i], tituloDocumento, String.valueOf((i + 1)));
		}

		return dataset;
	}

	private static AFreeChart createChart(CategoryDataset dataset, String tituloDocumento, int cor, MarkerType markerType) {
		SolidColor verticalLineGP = new SolidColor(Color.argb(0x50, 0x52, 0x52, 0x52));

		// The arguments after the orientation turn the legend off, tooltips on and URLs off; both
		// axis labels are empty.
		final AFreeChart chart = ChartFactory.createBarChart(tituloDocumento, "", "",
				dataset, PlotOrientation.VERTICAL, false, true, false);

		chart.setBackgroundPaintType(new SolidColor(Globais.CORES_CINZA_KRON));
		chart.setBorderVisible(false);

		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		plot.setBackgroundPaintType(new SolidColor(Globais.CORES_PRETO));
		plot.setAxisOffset(new RectangleInsets(2D, 2D, 2D, 2D));
		plot.setDomainGridlinePaintType(verticalLineGP);
		plot.setRangeGridlinePaintType(verticalLineGP);

		plot.getDomainAxis().setLabelPaintType(new SolidColor(Globais.CORES_PRETO)); // Cor eixo X
		plot.getDomainAxis().setTickLabelPaintType(new SolidColor(Globais.CORES_PRETO));

		plot.getRangeAxis().setLabelPaintType(new SolidColor(Globais.CORES_PRETO)); // Cor eixo Y
		plot.getRangeAxis().setTickLabelPaintType(new SolidColor(Globais.CORES_PRETO));

		// The cast relies on the bar chart's value axis being a NumberAxis. Standard tick units
		// let the axis pick round steps for whatever range is set next.
		NumberAxis numberAxis = (NumberAxis) plot.getRangeAxis();
		numberAxis.setStandardTickUnits(NumberAxis.createStandardTickUnits());

		numberAxis.setRange(0, AuxHarmonicos.rangeMax);

		final BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setSeriesOutlineStroke(0, 1f);
		renderer.setSeriesOutlinePaintType(0, new SolidColor(Color.BLACK)); // Contorno das barras
		// The bar width cap is a fraction of the axis length, so 100 leaves bars effectively
		// uncapped.
		renderer.setMaximumBarWidth(100D);
		renderer.setDrawBarOutline(true);

		SolidColor gp0 = new SolidColor(cor);
		renderer.setSeriesPaintType(0, gp0); // Cor Barras
		renderer.setShadowVisible(false);
		plot.setRenderer(renderer);

		// Category labels are tilted up by π/6, that is 30 degrees, so long labels don't run into
		// each other.
		plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 6));

		SolidColor solidColor;
		switch (markerType) {
		case MARKER_HISTOGRAMA:
			for (int i = 0; i < ProdistFragment.faixaGraficos.length; i++) {
				solidColor = new SolidColor(Color.rgb(255, 255, 166)); // FFFFA6

				// One background band per category: indices 16 to 22 white, 12 to 15 and 23 to 26
				// pale yellow, all others orange. For example, i = 14 stays yellow, i = 20 becomes
				// white and i = 30 is orange.
				if ((i >= 12) && (i <= 26)) {
					if ((i > 15) && (i < 23)) {
						solidColor = new SolidColor(Color.WHITE);
					}
				} else {
					solidColor = new SolidColor(Color.rgb(255, 184, 113)); // FFB871
				}

				// The colour given here is replaced by setPaintType on the next line; the
				// BACKGROUND layer keeps the band behind the bars.
				CategoryMarker categoryMarker = new CategoryMarker(ProdistFragment.faixaGraficos[i], Color.MAGENTA, 10);
				categoryMarker.setPaintType(solidColor);
				plot.addDomainMarker(categoryMarker, Layer.BACKGROUND);
			}
			break;
		case MARKER_HARMONICOS:
			// Reset before the scan, so extrapolation ends true only if this build finds a bar
			// above the axis top.
			AuxHarmonicos.extrapolation = false;
			int initialPosition=0;
			// Must start where createDatasetHarmonicos started; otherwise getValue is asked for
			// the category "1" that was never added.
			if(!AuxHarmonicos.mostrarFundamental)
				initialPosition=1;
			for (int i = initialPosition; i < 40; i++) {
				float temp = dataset.getValue(tituloDocumento, String.valueOf((i + 1))).floatValue();

				// A bar taller than rangeMax is clipped by the axis, so its category gets a dashed
				// foreground marker instead.
				if (temp > AuxHarmonicos.rangeMax) {
					CategoryMarker categoryMarker = new CategoryMarker(String.valueOf(i + 1), Color.MAGENTA, 10);
					// Alternates between yellow and the bar colour at half alpha depending on
					// blink; e.g. cor 0xFF00C000 gives argb(0x7F, 0x00, 0xC0, 0x00).
					categoryMarker.setPaintType(new SolidColor(AuxHarmonicos.blink ? Color.YELLOW : Color.argb(0x7F, (cor >> 16) & 0xFF, (cor >> 8) & 0xFF, cor & 0xFF)));

					// permite que a linha seja desenhada com intervalos. Tamanhos em pixels.
					DashPathEffect dpe = new DashPathEffect(new float[] { 5, 10, 15, 20, 25, 30, 40, 50 }, 10);
					categoryMarker.setEffect(dpe);

					plot.addDomainMarker(categoryMarker, Layer.FOREGROUND);
					AuxHarmonicos.extrapolation = true;
				}
			}
			// Toggled once per build, so charts rebuilt in succession flash their markers between
			// the two colours.
			AuxHarmonicos.blink = !AuxHarmonicos.blink;
			break;

		default:
			break;
		}

		return chart;
	}
}
