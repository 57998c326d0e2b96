package br.com.pelnovel.krondroid.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import org.afree.chart.AFreeChart;
import org.afree.chart.event.ChartChangeListener;

/**
 * View que mostra um gráfico AFreeChart ocupando toda a sua área. Redesenha sozinha quando o
 * gráfico muda (por exemplo a cada ponto novo de uma série), pois quem alimenta os dados não
 * chama mais nada.
 */
public class DemoView extends View implements ChartChangeListener {

	private AFreeChart chart;

	public DemoView(Context context) {
		super(context);
	}

	public AFreeChart getChart() {
		return chart;
	}

	/**
	 * Seta o gráfico mostrado e passa a ouvir as mudanças dele.
	 * @param chart gráfico
	 */
	public void setChart(AFreeChart chart) {
		this.chart = chart;
		chart.addChangeListener(this);
		postInvalidate();
	}

	@Override
	public void chartChanged(AFreeChart chart) {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		chart.draw(canvas, new RectF(0, 0, getWidth(), getHeight()));
	}
}
