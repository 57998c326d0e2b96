// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.data.general;

/**
 * Conjunto de dados que avisa seus ouvintes quando muda.
 */
public interface Dataset {

	/**
	 * Listeners can only be added here; the library's Dataset can also remove them.
	 */
	void addChangeListener(DatasetChangeListener listener);
}
