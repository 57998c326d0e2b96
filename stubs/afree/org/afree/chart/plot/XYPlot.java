// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.chart.plot;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.afree.chart.axis.ValueAxis;
import org.afree.chart.renderer.xy.XYItemRenderer;
import org.afree.data.xy.XYDataset;
import org.afree.ui.Layer;

/**
 * Plot de séries (x, y): eixos em ajuste automático seguem os dados; marcadores de valor como
 * faixas horizontais; grade nas marcas dos dois eixos.
 */
public class XYPlot extends Plot {

	private final XYDataset dataset;
	private final ValueAxis domainAxis;
	private final ValueAxis rangeAxis;
	private XYItemRenderer renderer;
	private final List<Marker> marcadoresFundo = new ArrayList<>();
	private final List<Marker> marcadoresFrente = new ArrayList<>();

	public XYPlot(XYDataset dataset, ValueAxis domainAxis, ValueAxis rangeAxis, XYItemRenderer renderer) {
		this.dataset = dataset;
		this.domainAxis = domainAxis;
		this.rangeAxis = rangeAxis;
		this.renderer = renderer;
	}

	@Override
	public XYDataset getDataset() {
		return dataset;
	}

	@Override
	public ValueAxis getDomainAxis() {
		return domainAxis;
	}

	@Override
	public ValueAxis getRangeAxis() {
		return rangeAxis;
	}

	public void setRenderer(XYItemRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Adiciona uma faixa de valores (IntervalMarker) do eixo vertical, atrás ou na frente das séries.
	 */
	public void addRangeMarker(Marker marker, Layer layer) {
		(layer == Layer.BACKGROUND ? marcadoresFundo : marcadoresFrente).add(marker);
	}

	@Override
	protected void drawData(Canvas canvas, RectF dados) {
		ajustarAosDados(domainAxis, true);
		ajustarAosDados(rangeAxis, false);

		drawRangeMarkers(canvas, dados, marcadoresFundo);
		drawGridlines(canvas, dados, domainAxis, false, getDomainGridlinePaintType());
		if (isRangeGridlinesVisible())
			drawGridlines(canvas, dados, rangeAxis, true, getRangeGridlinePaintType());
		for (int serie = 0; serie < dataset.getSeriesCount(); serie++)
			renderer.drawSeries(canvas, dados, dataset, serie, domainAxis, rangeAxis);
		drawRangeMarkers(canvas, dados, marcadoresFrente);
	}

	/**
	 * Passa ao eixo (que só muda se estiver em ajuste automático) o menor e o maior x ou y dos dados.
	 */
	private void ajustarAosDados(ValueAxis eixo, boolean x) {
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for (int serie = 0; serie < dataset.getSeriesCount(); serie++) {
			for (int item = 0; item < dataset.getItemCount(serie); item++) {
				double valor = x ? dataset.getXValue(serie, item) : dataset.getYValue(serie, item);
				min = Math.min(min, valor);
				max = Math.max(max, valor);
			}
		}
		eixo.autoAdjustRange(min, max);
	}

	private void drawRangeMarkers(Canvas canvas, RectF dados, List<Marker> marcadores) {
		for (Marker marcador : marcadores) {
			// Only IntervalMarker can be drawn here, and any other Marker fails this cast; the
			// library also draws ValueMarker lines.
			IntervalMarker faixa = (IntervalMarker) marcador;
			float inicio = rangeAxis.valueToJava2D(faixa.getStartValue(), dados.bottom, dados.top);
			float fim = rangeAxis.valueToJava2D(faixa.getEndValue(), dados.bottom, dados.top);
			faixa.drawBand(canvas, new RectF(dados.left, Math.min(inicio, fim), dados.right, Math.max(inicio, fim)));
		}
	}
}
