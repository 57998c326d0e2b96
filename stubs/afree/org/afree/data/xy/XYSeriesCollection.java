// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.data.xy;

/**
 * Coleção de XYSeries.
 */
public class XYSeriesCollection extends AbstractSeriesCollection<XYSeries> {
}
