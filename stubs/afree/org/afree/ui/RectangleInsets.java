// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.ui;

import android.graphics.RectF;

/**
 * Margens em pixels, na ordem topo, esquerda, base, direita.
 */
public class RectangleInsets {

	private final double topo;
	private final double esquerda;
	private final double base;
	private final double direita;

	public RectangleInsets(double top, double left, double bottom, double right) {
		this.topo = top;
		this.esquerda = left;
		this.base = bottom;
		this.direita = right;
	}

	/**
	 * Retorna a área dada encolhida por estas margens.
	 */
	public RectF createInsetRectangle(RectF area) {
		return new RectF((float) (area.left + esquerda), (float) (area.top + topo),
				(float) (area.right - direita), (float) (area.bottom - base));
	}
}
