// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.chart.plot;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.afree.chart.axis.CategoryAxis;
import org.afree.chart.axis.ValueAxis;
import org.afree.chart.renderer.category.BarRenderer;
import org.afree.data.category.CategoryDataset;
import org.afree.ui.Layer;

/**
 * Plot de barras por categoria. O eixo de valores em ajuste automático vai do menor ao maior
 * valor, incluindo o zero (a base das barras). Como na biblioteca, só há grade horizontal.
 */
public class CategoryPlot extends Plot {

	private final CategoryDataset dataset;
	private final CategoryAxis domainAxis;
	private final ValueAxis rangeAxis;
	private BarRenderer renderer;
	private final List<CategoryMarker> marcadoresFundo = new ArrayList<>();
	private final List<CategoryMarker> marcadoresFrente = new ArrayList<>();

	public CategoryPlot(CategoryDataset dataset, CategoryAxis domainAxis, ValueAxis rangeAxis, BarRenderer renderer) {
		this.dataset = dataset;
		this.domainAxis = domainAxis;
		this.rangeAxis = rangeAxis;
		this.renderer = renderer;
	}

	@Override
	public CategoryDataset getDataset() {
		return dataset;
	}

	@Override
	public CategoryAxis getDomainAxis() {
		return domainAxis;
	}

	@Override
	public ValueAxis getRangeAxis() {
		return rangeAxis;
	}

	public BarRenderer getRenderer() {
		return renderer;
	}

	public void setRenderer(BarRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Adiciona a faixa de uma categoria, atrás ou na frente das barras.
	 */
	public void addDomainMarker(CategoryMarker marker, Layer layer) {
		(layer == Layer.BACKGROUND ? marcadoresFundo : marcadoresFrente).add(marker);
	}

	@Override
	protected void drawData(Canvas canvas, RectF dados) {
		double min = 0;
		double max = 0;
		for (int linha = 0; linha < dataset.getRowCount(); linha++) {
			for (int coluna = 0; coluna < dataset.getColumnCount(); coluna++) {
				Number valor = dataset.getValue(linha, coluna);
				if (valor != null) {
					min = Math.min(min, valor.doubleValue());
					max = Math.max(max, valor.doubleValue());
				}
			}
		}
		rangeAxis.autoAdjustRange(min, max);

		drawDomainMarkers(canvas, dados, marcadoresFundo);
		if (isRangeGridlinesVisible())
			drawGridlines(canvas, dados, rangeAxis, true, getRangeGridlinePaintType());
		for (int linha = 0; linha < dataset.getRowCount(); linha++) {
			for (int coluna = 0; coluna < dataset.getColumnCount(); coluna++)
				renderer.drawItem(canvas, dados, dataset, linha, coluna, domainAxis, rangeAxis);
		}
		drawDomainMarkers(canvas, dados, marcadoresFrente);
	}

	private void drawDomainMarkers(Canvas canvas, RectF dados, List<CategoryMarker> marcadores) {
		for (CategoryMarker marcador : marcadores) {
			int coluna = dataset.getColumnIndex(marcador.getKey());
			if (coluna >= 0) {
				int total = dataset.getColumnCount();
				marcador.drawBand(canvas, new RectF(domainAxis.getCategoryStart(coluna, total, dados), dados.top,
						domainAxis.getCategoryEnd(coluna, total, dados), dados.bottom));
			}
		}
	}
}
