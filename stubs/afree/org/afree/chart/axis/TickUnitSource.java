// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.chart.axis;

/**
 * Fonte dos passos entre as marcas (linhas de grade) de um eixo.
 */
public interface TickUnitSource {

	/**
	 * Menor passo da fonte que não é menor que o tamanho dado.
	 */
	double getCeilingTickUnit(double size);
}
