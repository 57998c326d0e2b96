// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.graphics;

import android.graphics.Paint;

/**
 * Tinta usada pelo gráfico (fundo, séries, marcadores, textos).
 */
public abstract class PaintType {

	/**
	 * Aplica esta tinta ao Paint dado.
	 */
	public abstract void applyTo(Paint paint);
}
