// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.data.time;

import org.afree.data.xy.AbstractSeriesCollection;

/**
 * Coleção de TimeSeries.
 */
public class TimeSeriesCollection extends AbstractSeriesCollection<TimeSeries> {
}
