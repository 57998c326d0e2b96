// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.graphics.geom;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Fonte de um texto do gráfico.
 * @param style estilo do Typeface (0 normal, 1 negrito, 2 itálico, 3 ambos)
 * @param size tamanho em pixels
 */
public class Font {

	private final Typeface typeface;
	private final int tamanho;

	public Font(String name, int style, int size) {
		this.typeface = Typeface.create(name, style);
		this.tamanho = size;
	}

	/**
	 * Aplica a fonte ao Paint dado.
	 */
	public void applyTo(Paint paint) {
		paint.setTypeface(typeface);
		paint.setTextSize(tamanho);
	}
}
