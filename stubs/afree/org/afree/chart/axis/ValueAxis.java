// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.chart.axis;

import java.util.ArrayList;
import java.util.List;

/**
 * Eixo de valores. Com o ajuste automático ligado a faixa segue os dados (com as margens e o
 * tamanho mínimo); setRange fixa a faixa e desliga o ajuste.
 */
public abstract class ValueAxis extends Axis {

	/** Distância aproximada, em pixels, entre as linhas de grade */
	private static final float ESPACO_GRADE = 60f;

	private double lower = 0;
	private double upper = 1;
	private boolean autoRange = true;
	private double autoRangeMinimumSize = 1E-8;
	private double lowerMargin = 0.05;
	private double upperMargin = 0.05;
	private TickUnitSource standardTickUnits = NumberAxis.createStandardTickUnits();

	protected ValueAxis(String label) {
		super(label);
	}

	/**
	 * Takes lower >= upper as given; the library rejects a range without positive length with
	 * IllegalArgumentException.
	 */
	public void setRange(double lower, double upper) {
		this.lower = lower;
		this.upper = upper;
		this.autoRange = false;
	}

	public boolean isAutoRange() {
		return autoRange;
	}

	public void setAutoRange(boolean auto) {
		this.autoRange = auto;
	}

	public void setAutoRangeMinimumSize(double size) {
		this.autoRangeMinimumSize = size;
	}

	/**
	 * Espaço após o maior valor, em fração do tamanho dos dados.
	 */
	public void setUpperMargin(double margin) {
		this.upperMargin = margin;
	}

	public void setStandardTickUnits(TickUnitSource source) {
		this.standardTickUnits = source;
	}

	/**
	 * Com o ajuste automático ligado, ajusta a faixa aos dados de min a max: abre a faixa até o
	 * tamanho mínimo em torno do centro e soma as margens.
	 */
	public void autoAdjustRange(double min, double max) {
		if (!autoRange || min > max)
			return;
		double tamanho = max - min;
		if (tamanho < autoRangeMinimumSize) {
			double centro = (min + max) / 2;
			tamanho = autoRangeMinimumSize;
			min = centro - tamanho / 2;
			max = centro + tamanho / 2;
		}
		lower = min - tamanho * lowerMargin;
		upper = max + tamanho * upperMargin;
	}

	/**
	 * Posição em pixels do valor, indo de inicio (lower) a fim (upper). Numa faixa vazia, o
	 * meio do caminho.
	 */
	public float valueToJava2D(double valor, float inicio, float fim) {
		if (!(upper > lower))
			return (inicio + fim) / 2;
		return inicio + (float) ((valor - lower) / (upper - lower)) * (fim - inicio);
	}

	/**
	 * Valores das marcas (linhas de grade) na faixa, para um eixo do comprimento dado em pixels.
	 */
	public List<Double> getTicks(float comprimento) {
		List<Double> marcas = new ArrayList<>();
		if (!(upper > lower) || comprimento <= 0)
			return marcas;
		double passo = standardTickUnits.getCeilingTickUnit((upper - lower) * ESPACO_GRADE / comprimento);
		for (double valor = Math.ceil(lower / passo) * passo; valor <= upper; valor += passo)
			marcas.add(valor);
		return marcas;
	}
}
