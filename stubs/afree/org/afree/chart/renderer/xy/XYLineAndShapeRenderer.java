// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.chart.renderer.xy;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.afree.chart.axis.ValueAxis;
import org.afree.chart.renderer.AbstractRenderer;
import org.afree.data.xy.XYDataset;

/**
 * Desenha cada série como uma linha ligando os pontos e/ou um círculo em cada ponto, na tinta
 * e no traço da série.
 */
public class XYLineAndShapeRenderer extends AbstractRenderer implements XYItemRenderer {

	private final boolean lines;
	private final boolean shapes;

	public XYLineAndShapeRenderer(boolean lines, boolean shapes) {
		this.lines = lines;
		this.shapes = shapes;
	}

	@Override
	public void drawSeries(Canvas canvas, RectF dados, XYDataset dataset, int series, ValueAxis domainAxis,
			ValueAxis rangeAxis) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		getSeriesPaintType(series).applyTo(paint);
		float traco = getSeriesStroke(series);
		Path linha = new Path();
		for (int item = 0; item < dataset.getItemCount(series); item++) {
			float x = domainAxis.valueToJava2D(dataset.getXValue(series, item), dados.left, dados.right);
			float y = rangeAxis.valueToJava2D(dataset.getYValue(series, item), dados.bottom, dados.top);
			if (item == 0)
				linha.moveTo(x, y);
			else
				linha.lineTo(x, y);
			// Points are circles, drawn before the line; the library varies shapes per series and
			// draws them last.
			if (shapes)
				canvas.drawCircle(x, y, 2 * traco, paint);
		}
		if (lines) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(traco);
			canvas.drawPath(linha, paint);
		}
	}
}
