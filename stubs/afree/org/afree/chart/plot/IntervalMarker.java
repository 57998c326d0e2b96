// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.chart.plot;

import android.graphics.Color;

import org.afree.graphics.SolidColor;

/**
 * Faixa de valores do eixo vertical, de start a end, pintada na largura toda (cinza até que se
 * escolha a tinta).
 */
public class IntervalMarker extends Marker {

	private final double start;
	private final double end;

	public IntervalMarker(double start, double end) {
		super(new SolidColor(Color.GRAY), 1f);
		this.start = start;
		this.end = end;
	}

	public double getStartValue() {
		return start;
	}

	public double getEndValue() {
		return end;
	}
}
