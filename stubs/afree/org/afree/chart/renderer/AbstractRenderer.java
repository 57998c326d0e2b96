// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.chart.renderer;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;

/**
 * Guarda, por série, a tinta e a largura do traço e do contorno (preto e 1 pixel até que se
 * escolham).
 */
public abstract class AbstractRenderer {

	private static final PaintType PRETO = new SolidColor(Color.BLACK);

	private final Map<Integer, PaintType> tintas = new HashMap<>();
	private final Map<Integer, Float> tracos = new HashMap<>();
	private final Map<Integer, PaintType> tintasContorno = new HashMap<>();
	private final Map<Integer, Float> tracosContorno = new HashMap<>();

	public void setSeriesPaintType(int series, PaintType paint) {
		tintas.put(series, paint);
	}

	public void setSeriesStroke(int series, float stroke) {
		tracos.put(series, stroke);
	}

	public void setSeriesOutlinePaintType(int series, PaintType paint) {
		tintasContorno.put(series, paint);
	}

	public void setSeriesOutlineStroke(int series, float stroke) {
		tracosContorno.put(series, stroke);
	}

	protected PaintType getSeriesPaintType(int series) {
		// Unset series are all black here; the library gives each series its own color.
		return tintas.getOrDefault(series, PRETO);
	}

	protected float getSeriesStroke(int series) {
		return tracos.getOrDefault(series, 1f);
	}

	protected PaintType getSeriesOutlinePaintType(int series) {
		return tintasContorno.getOrDefault(series, PRETO);
	}

	protected float getSeriesOutlineStroke(int series) {
		return tracosContorno.getOrDefault(series, 1f);
	}
}
