// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.chart.axis;

import android.graphics.RectF;

/**
 * Eixo das categorias: divide a largura da área dos dados em partes iguais, uma por categoria.
 * A inclinação dos nomes só fica guardada (este substituto não desenha os nomes).
 */
public class CategoryAxis extends Axis {

	private CategoryLabelPositions categoryLabelPositions;

	public CategoryAxis(String label) {
		super(label);
	}

	public void setCategoryLabelPositions(CategoryLabelPositions positions) {
		this.categoryLabelPositions = positions;
	}

	/**
	 * Borda esquerda, em pixels, da categoria de índice dado entre total categorias.
	 */
	public float getCategoryStart(int categoria, int total, RectF area) {
		// There are no category margins, unlike the library's gaps.
		return area.left + area.width() * categoria / total;
	}

	public float getCategoryEnd(int categoria, int total, RectF area) {
		return getCategoryStart(categoria + 1, total, area);
	}
}
