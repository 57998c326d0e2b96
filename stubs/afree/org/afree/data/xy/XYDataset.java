// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.data.xy;

import org.afree.data.general.Dataset;

/**
 * Dados em séries de pontos (x, y).
 */
public interface XYDataset extends Dataset {

	int getSeriesCount();

	int getItemCount(int series);

	double getXValue(int series, int item);

	double getYValue(int series, int item);
}
