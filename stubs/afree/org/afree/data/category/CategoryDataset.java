// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.data.category;

import org.afree.data.general.Dataset;

/**
 * Tabela de valores: uma linha por série, uma coluna por categoria.
 */
public interface CategoryDataset extends Dataset {

	int getRowCount();

	int getColumnCount();

	/**
	 * Posição da categoria nas colunas, ou -1 se ela não existe.
	 */
	int getColumnIndex(Comparable<?> key);

	/**
	 * Valor da célula, ou null se ela não foi preenchida.
	 */
	Number getValue(int row, int column);

	/**
	 * Valor da célula, ou null se ela não foi preenchida.
	 */
	Number getValue(Comparable<?> rowKey, Comparable<?> columnKey);
}
