// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.data.general;

/**
 * Ouvinte das mudanças de um conjunto de dados.
 */
public interface DatasetChangeListener {

	/**
	 * Receives the dataset itself here; the library passes a DatasetChangeEvent.
	 */
	void datasetChanged(Dataset dataset);
}
