// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.data.category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.afree.data.general.AbstractDataset;

/**
 * Tabela de valores; linhas e colunas ficam na ordem em que suas chaves aparecem.
 */
public class DefaultCategoryDataset extends AbstractDataset implements CategoryDataset {

	private final List<Comparable<?>> linhas = new ArrayList<>();
	private final List<Comparable<?>> colunas = new ArrayList<>();
	private final Map<Comparable<?>, Map<Comparable<?>, Number>> valores = new HashMap<>();

	/**
	 * Põe (ou troca) o valor da célula (rowKey, columnKey).
	 */
	public void addValue(double value, Comparable<?> rowKey, Comparable<?> columnKey) {
		if (!linhas.contains(rowKey))
			linhas.add(rowKey);
		if (!colunas.contains(columnKey))
			colunas.add(columnKey);
		valores.computeIfAbsent(rowKey, k -> new HashMap<>()).put(columnKey, value);
		fireDatasetChanged();
	}

	@Override
	public int getRowCount() {
		return linhas.size();
	}

	@Override
	public int getColumnCount() {
		return colunas.size();
	}

	@Override
	public int getColumnIndex(Comparable<?> key) {
		return colunas.indexOf(key);
	}

	@Override
	public Number getValue(int row, int column) {
		return getValue(linhas.get(row), colunas.get(column));
	}

	@Override
	public Number getValue(Comparable<?> rowKey, Comparable<?> columnKey) {
		// Unknown keys give null here; the library throws UnknownKeyException.
		Map<Comparable<?>, Number> linha = valores.get(rowKey);
		return (linha == null) ? null : linha.get(columnKey);
	}
}
