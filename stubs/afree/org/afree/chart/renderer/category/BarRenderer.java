// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.chart.renderer.category;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.afree.chart.axis.CategoryAxis;
import org.afree.chart.axis.ValueAxis;
import org.afree.chart.renderer.AbstractRenderer;
import org.afree.data.category.CategoryDataset;

/**
 * Desenha cada valor como uma barra do zero até o valor, dentro da sua categoria; as séries
 * ficam lado a lado.
 */
public class BarRenderer extends AbstractRenderer {

	/** Fração de cada categoria deixada vazia entre as barras */
	private static final float MARGEM_CATEGORIA = 0.2f;
	/** Deslocamento da sombra, em pixels */
	private static final float SOMBRA = 4f;

	private double maximumBarWidth = 1.0;
	private boolean drawBarOutline;
	private boolean shadowVisible = true;

	/**
	 * Largura máxima da barra, em fração da largura da área dos dados.
	 */
	public void setMaximumBarWidth(double percent) {
		this.maximumBarWidth = percent;
	}

	public void setDrawBarOutline(boolean draw) {
		this.drawBarOutline = draw;
	}

	public void setShadowVisible(boolean visible) {
		this.shadowVisible = visible;
	}

	/**
	 * Desenha a barra da célula (linha, coluna), se ela tem valor.
	 */
	public void drawItem(Canvas canvas, RectF dados, CategoryDataset dataset, int linha, int coluna,
			CategoryAxis domainAxis, ValueAxis rangeAxis) {
		Number valor = dataset.getValue(linha, coluna);
		if (valor == null)
			return;
		int linhas = dataset.getRowCount();
		float inicio = domainAxis.getCategoryStart(coluna, dataset.getColumnCount(), dados);
		float fim = domainAxis.getCategoryEnd(coluna, dataset.getColumnCount(), dados);
		float largura = Math.min((fim - inicio) * (1 - MARGEM_CATEGORIA) / linhas,
				(float) (maximumBarWidth * dados.width()));
		float x = (inicio + fim - largura * linhas) / 2 + linha * largura;
		float base = rangeAxis.valueToJava2D(0, dados.bottom, dados.top);
		float topo = rangeAxis.valueToJava2D(valor.doubleValue(), dados.bottom, dados.top);
		RectF barra = new RectF(x, Math.min(base, topo), x + largura, Math.max(base, topo));

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (shadowVisible) {
			paint.setColor(Color.GRAY);
			canvas.drawRect(barra.left + SOMBRA, barra.top + SOMBRA, barra.right + SOMBRA, barra.bottom, paint);
		}
		getSeriesPaintType(linha).applyTo(paint);
		canvas.drawRect(barra, paint);
		if (drawBarOutline) {
			getSeriesOutlinePaintType(linha).applyTo(paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(getSeriesOutlineStroke(linha));
			canvas.drawRect(barra, paint);
		}
	}
}
