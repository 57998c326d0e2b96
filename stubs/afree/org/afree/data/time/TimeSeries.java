// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.data.time;

import java.util.ArrayList;
import java.util.List;

import org.afree.data.general.Series;

/**
 * Série de valores no tempo, um por segundo. Guarda só os itens cuja idade, contada em períodos
 * (segundos) a partir do mais recente, não passa da idade máxima. O x de um item é o primeiro
 * milissegundo do seu período.
 */
public class TimeSeries extends Series {

	private final List<Second> periodos = new ArrayList<>();
	private final List<Double> valores = new ArrayList<>();
	private long maximumItemAge = Long.MAX_VALUE;

	/**
	 * @param name nome da série
	 * @param timePeriodClass classe do período; neste substituto só há Second
	 */
	public TimeSeries(Comparable<?> name, Class<?> timePeriodClass) {
		super(name);
	}

	/**
	 * Seta a idade máxima dos itens, em períodos (segundos), e já descarta os mais velhos.
	 */
	public void setMaximumItemAge(long periods) {
		// A negative age is not rejected here; the library throws IllegalArgumentException for it.
		this.maximumItemAge = periods;
		if (removerAntigos())
			fireDatasetChanged();
	}

	/**
	 * Põe o valor no período dado, trocando o valor se o período já tem um item.
	 */
	public void addOrUpdate(Second period, double value) {
		int i = periodos.size() - 1;
		while (i >= 0 && periodos.get(i).getSerialIndex() > period.getSerialIndex())
			i--;
		if (i >= 0 && periodos.get(i).getSerialIndex() == period.getSerialIndex()) {
			valores.set(i, value);
		} else {
			periodos.add(i + 1, period);
			valores.add(i + 1, value);
		}
		removerAntigos();
		fireDatasetChanged();
	}

	/**
	 * Descarta os itens mais velhos que a idade máxima. Retorna se descartou algum.
	 */
	private boolean removerAntigos() {
		if (periodos.isEmpty())
			return false;
		long ultimo = periodos.get(periodos.size() - 1).getSerialIndex();
		int velhos = 0;
		while (ultimo - periodos.get(velhos).getSerialIndex() > maximumItemAge)
			velhos++;
		periodos.subList(0, velhos).clear();
		valores.subList(0, velhos).clear();
		return velhos > 0;
	}

	@Override
	public int getItemCount() {
		return periodos.size();
	}

	@Override
	public double getXValue(int item) {
		return periodos.get(item).getFirstMillisecond();
	}

	@Override
	public double getYValue(int item) {
		return valores.get(item);
	}
}
