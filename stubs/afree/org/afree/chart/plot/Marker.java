// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.chart.plot;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;

import org.afree.graphics.PaintType;

/**
 * Marcador: uma faixa pintada na área dos dados.
 */
public abstract class Marker {

	private PaintType paintType;
	private final float stroke;
	private PathEffect effect;

	protected Marker(PaintType paintType, float stroke) {
		this.paintType = paintType;
		this.stroke = stroke;
	}

	public void setPaintType(PaintType paint) {
		this.paintType = paint;
	}

	/**
	 * Efeito do traço; com ele a faixa também ganha um contorno (largura stroke) desenhado assim.
	 */
	public void setEffect(PathEffect effect) {
		this.effect = effect;
	}

	/**
	 * Pinta a faixa dada e, se há efeito, o contorno dela.
	 */
	protected void drawBand(Canvas canvas, RectF faixa) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintType.applyTo(paint);
		canvas.drawRect(faixa, paint);
		if (effect != null) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke);
			paint.setPathEffect(effect);
			canvas.drawRect(faixa, paint);
		}
	}
}
