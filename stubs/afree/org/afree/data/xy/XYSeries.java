// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.data.xy;

import java.util.ArrayList;
import java.util.List;

import org.afree.data.general.Series;

/**
 * Série de pontos (x, y).
 */
public class XYSeries extends Series {

	private final boolean autoSort;
	private final boolean allowDuplicateXValues;
	/** Pontos {x, y}, na ordem de x quando autoSort. */
	private final List<double[]> itens = new ArrayList<>();

	/**
	 * @param key nome da série
	 * @param autoSort mantém os pontos em ordem de x
	 * @param allowDuplicateXValues sem duplicatas, um x repetido troca o y do ponto que já existe
	 */
	public XYSeries(Comparable<?> key, boolean autoSort, boolean allowDuplicateXValues) {
		super(key);
		this.autoSort = autoSort;
		this.allowDuplicateXValues = allowDuplicateXValues;
	}

	public void add(double x, double y) {
		// A repeated x replaces y here, whereas AFreeChart's add throws SeriesException.
		if (!allowDuplicateXValues) {
			for (double[] item : itens) {
				if (item[0] == x) {
					item[1] = y;
					fireDatasetChanged();
					return;
				}
			}
		}
		int posicao = itens.size();
		if (autoSort) {
			while (posicao > 0 && itens.get(posicao - 1)[0] > x)
				posicao--;
		}
		itens.add(posicao, new double[] { x, y });
		fireDatasetChanged();
	}

	@Override
	public int getItemCount() {
		return itens.size();
	}

	@Override
	public double getXValue(int item) {
		return itens.get(item)[0];
	}

	@Override
	public double getYValue(int item) {
		return itens.get(item)[1];
	}
}
