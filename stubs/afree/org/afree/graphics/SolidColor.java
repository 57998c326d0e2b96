// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.graphics;

import android.graphics.Paint;

/**
 * Cor sólida (ARGB do android.graphics.Color).
 */
public class SolidColor extends PaintType {

	private final int cor;

	public SolidColor(int cor) {
		this.cor = cor;
	}

	@Override
	public void applyTo(Paint paint) {
		paint.setShader(null);
		paint.setColor(cor);
	}
}
