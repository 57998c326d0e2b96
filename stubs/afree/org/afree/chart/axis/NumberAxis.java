// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.chart.axis;

/**
 * Eixo de números.
 */
public class NumberAxis extends ValueAxis {

	public NumberAxis(String label) {
		super(label);
	}

	/**
	 * Passos 1, 2 e 5 vezes uma potência de 10.
	 */
	public static TickUnitSource createStandardTickUnits() {
		return tamanho -> {
			double potencia = Math.pow(10, Math.floor(Math.log10(tamanho)));
			if (potencia >= tamanho)
				return potencia;
			if (2 * potencia >= tamanho)
				return 2 * potencia;
			return (5 * potencia >= tamanho) ? 5 * potencia : 10 * potencia;
		};
	}
}
