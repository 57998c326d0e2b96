// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.chart.event;

import org.afree.chart.AFreeChart;

/**
 * Ouvinte das mudanças de um gráfico (dados ou título), para que quem o mostra o redesenhe.
 */
public interface ChartChangeListener {

	/**
	 * Receives the chart itself here; the library passes a ChartChangeEvent.
	 */
	void chartChanged(AFreeChart chart);
}
