// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.data.general;

import java.util.ArrayList;
import java.util.List;

/**
 * Guarda os ouvintes e os avisa a cada mudança dos dados.
 */
public abstract class AbstractDataset implements Dataset {

	private final List<DatasetChangeListener> ouvintes = new ArrayList<>();

	@Override
	public void addChangeListener(DatasetChangeListener listener) {
		ouvintes.add(listener);
	}

	protected void fireDatasetChanged() {
		for (DatasetChangeListener ouvinte : ouvintes)
			ouvinte.datasetChanged(this);
	}
}
