// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.chart.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import org.afree.chart.axis.Axis;
import org.afree.chart.axis.ValueAxis;
import org.afree.data.general.Dataset;
import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;
import org.afree.ui.RectangleInsets;

/**
 * Área de desenho de um gráfico: rótulos dos eixos, fundo (tinta e imagem) e, dentro da área dos
 * dados, o que cada tipo de plot desenha.
 */
public abstract class Plot {

	private PaintType backgroundPaintType = new SolidColor(Color.WHITE);
	private Drawable backgroundImage;
	private RectangleInsets axisOffset = new RectangleInsets(0, 0, 0, 0);
	private PaintType domainGridlinePaintType = new SolidColor(Color.LTGRAY);
	private PaintType rangeGridlinePaintType = new SolidColor(Color.LTGRAY);
	private boolean rangeGridlinesVisible = true;

	public abstract Dataset getDataset();

	public abstract Axis getDomainAxis();

	public abstract ValueAxis getRangeAxis();

	/**
	 * Desenha os dados (grade, marcadores, séries) na área dos dados, já recortada.
	 */
	protected abstract void drawData(Canvas canvas, RectF dados);

	public void setBackgroundPaintType(PaintType paint) {
		this.backgroundPaintType = paint;
	}

	/**
	 * Imagem esticada sobre a área dos dados, por cima da tinta de fundo.
	 */
	public void setBackgroundImage(Drawable image) {
		this.backgroundImage = image;
	}

	/**
	 * Margem entre os eixos e a área dos dados.
	 */
	public void setAxisOffset(RectangleInsets offset) {
		this.axisOffset = offset;
	}

	public void setDomainGridlinePaintType(PaintType paint) {
		this.domainGridlinePaintType = paint;
	}

	public void setRangeGridlinePaintType(PaintType paint) {
		this.rangeGridlinePaintType = paint;
	}

	public void setRangeGridlinesVisible(boolean visible) {
		this.rangeGridlinesVisible = visible;
	}

	protected PaintType getDomainGridlinePaintType() {
		return domainGridlinePaintType;
	}

	protected PaintType getRangeGridlinePaintType() {
		return rangeGridlinePaintType;
	}

	protected boolean isRangeGridlinesVisible() {
		return rangeGridlinesVisible;
	}

	/**
	 * Desenha o plot na área dada: o rótulo do eixo vertical à esquerda, o do horizontal embaixo,
	 * e a área dos dados no resto.
	 */
	public void draw(Canvas canvas, RectF area) {
		Axis dominio = getDomainAxis();
		ValueAxis valores = getRangeAxis();
		RectF dados = axisOffset.createInsetRectangle(new RectF(area.left + valores.getLabelHeight(),
				area.top, area.right, area.bottom - dominio.getLabelHeight()));
		dominio.drawLabel(canvas, dados, area, false);
		valores.drawLabel(canvas, dados, area, true);

		Paint paint = new Paint();
		backgroundPaintType.applyTo(paint);
		canvas.drawRect(dados, paint);
		if (backgroundImage != null) {
			backgroundImage.setBounds(Math.round(dados.left), Math.round(dados.top), Math.round(dados.right),
					Math.round(dados.bottom));
			backgroundImage.draw(canvas);
		}

		canvas.save();
		canvas.clipRect(dados);
		drawData(canvas, dados);
		canvas.restore();
	}

	/**
	 * Desenha as linhas de grade nas marcas do eixo: horizontais (eixo vertical) ou verticais.
	 */
	protected void drawGridlines(Canvas canvas, RectF dados, ValueAxis eixo, boolean horizontais, PaintType tinta) {
		Paint paint = new Paint();
		tinta.applyTo(paint);
		for (double valor : eixo.getTicks(horizontais ? dados.height() : dados.width())) {
			if (horizontais) {
				float y = eixo.valueToJava2D(valor, dados.bottom, dados.top);
				canvas.drawLine(dados.left, y, dados.right, y, paint);
			} else {
				float x = eixo.valueToJava2D(valor, dados.left, dados.right);
				canvas.drawLine(x, dados.top, x, dados.bottom, paint);
			}
		}
	}
}
