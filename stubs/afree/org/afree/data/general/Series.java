// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.data.general;

/**
 * Série de pontos (x, y). Avisa a coleção em que está quando muda.
 */
public abstract class Series extends AbstractDataset {

	/** Nome da série (o texto da legenda, que este substituto não desenha) */
	private final Comparable<?> chave;

	protected Series(Comparable<?> key) {
		this.chave = key;
	}

	public abstract int getItemCount();

	public abstract double getXValue(int item);

	public abstract double getYValue(int item);
}
