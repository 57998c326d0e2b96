// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.data.xy;

import java.util.ArrayList;
import java.util.List;

import org.afree.data.general.AbstractDataset;
import org.afree.data.general.Dataset;
import org.afree.data.general.DatasetChangeListener;
import org.afree.data.general.Series;

/**
 * Coleção de séries vista como XYDataset. Repassa aos seus ouvintes as mudanças de cada série.
 */
public abstract class AbstractSeriesCollection<S extends Series> extends AbstractDataset
		implements XYDataset, DatasetChangeListener {

	private final List<S> series = new ArrayList<>();

	public void addSeries(S serie) {
		series.add(serie);
		serie.addChangeListener(this);
		fireDatasetChanged();
	}

	@Override
	public void datasetChanged(Dataset dataset) {
		fireDatasetChanged();
	}

	@Override
	public int getSeriesCount() {
		return series.size();
	}

	@Override
	public int getItemCount(int serie) {
		return series.get(serie).getItemCount();
	}

	@Override
	public double getXValue(int serie, int item) {
		return series.get(serie).getXValue(item);
	}

	@Override
	public double getYValue(int serie, int item) {
		return series.get(serie).getYValue(item);
	}
}
