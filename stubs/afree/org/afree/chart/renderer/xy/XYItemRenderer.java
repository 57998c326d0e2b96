// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.chart.renderer.xy;

import android.graphics.Canvas;
import android.graphics.RectF;

import org.afree.chart.axis.ValueAxis;
import org.afree.data.xy.XYDataset;
import org.afree.graphics.PaintType;

/**
 * Desenha as séries de um XYPlot.
 */
public interface XYItemRenderer {

	void setSeriesPaintType(int series, PaintType paint);

	void setSeriesStroke(int series, float stroke);

	/**
	 * Desenha a série dada na área dos dados, posicionando os pontos pelos eixos.
	 */
	void drawSeries(Canvas canvas, RectF dados, XYDataset dataset, int series, ValueAxis domainAxis,
			ValueAxis rangeAxis);
}
