// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.chart.axis;

/**
 * Inclinação dos nomes das categorias.
 */
public class CategoryLabelPositions {

	/** Ângulo em radianos, subindo da esquerda para a direita */
	private final double angulo;

	private CategoryLabelPositions(double angulo) {
		this.angulo = angulo;
	}

	public static CategoryLabelPositions createUpRotationLabelPositions(double angle) {
		return new CategoryLabelPositions(angle);
	}
}
