// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.data.time;

/**
 * Um segundo do relógio, o período dos pontos das séries temporais.
 */
public class Second {

	/** Segundos desde 1970 */
	private final long segundo;

	/**
	 * O segundo corrente.
	 */
	public Second() {
		this.segundo = System.currentTimeMillis() / 1000;
	}

	/**
	 * Índice do período: segundos consecutivos têm índices consecutivos.
	 */
	public long getSerialIndex() {
		// Seconds since 1970 here; the library's index counts from its serial day number instead.
		return segundo;
	}

	public long getFirstMillisecond() {
		return segundo * 1000;
	}
}
