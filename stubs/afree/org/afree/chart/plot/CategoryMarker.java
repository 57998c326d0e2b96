// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.chart.plot;

import org.afree.graphics.SolidColor;

/**
 * Faixa de uma categoria, pintada na altura toda da área dos dados.
 * @param paint cor inicial
 * @param stroke largura do contorno (ver setEffect)
 */
public class CategoryMarker extends Marker {

	private final Comparable<?> key;

	public CategoryMarker(Comparable<?> key, int paint, float stroke) {
		super(new SolidColor(paint), stroke);
		this.key = key;
	}

	public Comparable<?> getKey() {
		return key;
	}
}
