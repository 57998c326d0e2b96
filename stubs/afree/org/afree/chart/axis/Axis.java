// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.chart.axis;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;

/**
 * Eixo: desenha o seu rótulo. As marcas com texto (tick labels) não são desenhadas neste
 * substituto; a cor e a visibilidade delas só ficam guardadas.
 */
public abstract class Axis {

	private static final float TAMANHO_ROTULO = 18f;

	private final String label;
	private PaintType labelPaintType = new SolidColor(Color.BLACK);
	private PaintType tickLabelPaintType = new SolidColor(Color.BLACK);
	private boolean tickLabelsVisible = true;

	protected Axis(String label) {
		this.label = label;
	}

	public void setLabelPaintType(PaintType paint) {
		this.labelPaintType = paint;
	}

	public void setTickLabelPaintType(PaintType paint) {
		this.tickLabelPaintType = paint;
	}

	public void setTickLabelsVisible(boolean visible) {
		this.tickLabelsVisible = visible;
	}

	/**
	 * Espaço (altura do texto) que o rótulo ocupa ao lado da área dos dados; 0 sem rótulo.
	 */
	public float getLabelHeight() {
		if (label == null || label.isEmpty())
			return 0;
		Paint paint = pincelRotulo();
		return paint.descent() - paint.ascent();
	}

	/**
	 * Desenha o rótulo centrado na área dos dados: embaixo dela (horizontal) ou à esquerda,
	 * de lado (vertical), junto à borda da área do gráfico.
	 */
	public void drawLabel(Canvas canvas, RectF dados, RectF area, boolean vertical) {
		if (label == null || label.isEmpty())
			return;
		Paint paint = pincelRotulo();
		canvas.save();
		if (vertical) {
			canvas.translate(area.left - paint.ascent(), dados.centerY());
			canvas.rotate(-90);
		} else {
			canvas.translate(dados.centerX(), area.bottom - paint.descent());
		}
		canvas.drawText(label, 0, 0, paint);
		canvas.restore();
	}

	private Paint pincelRotulo() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaintType.applyTo(paint);
		paint.setTextSize(TAMANHO_ROTULO);
		paint.setTextAlign(Paint.Align.CENTER);
		return paint;
	}
}
