// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.chart.plot;

/**
 * Orientação do gráfico; este substituto só desenha na vertical (valores crescendo para cima).
 */
public enum PlotOrientation {
	/**
	 * The library also has HORIZONTAL; only VERTICAL exists here.
	 */
	VERTICAL
}
