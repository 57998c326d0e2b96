// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.chart.axis;

/**
 * Eixo do tempo, em milissegundos desde 1970.
 */
public class DateAxis extends ValueAxis {

	/**
	 * Ticks use number steps in milliseconds here; the library picks date units.
	 */
	public DateAxis(String label) {
		super(label);
	}
}
