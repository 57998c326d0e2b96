// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.chart;

import org.afree.chart.axis.CategoryAxis;
import org.afree.chart.axis.NumberAxis;
import org.afree.chart.plot.CategoryPlot;
import org.afree.chart.plot.PlotOrientation;
import org.afree.chart.plot.XYPlot;
import org.afree.chart.renderer.category.BarRenderer;
import org.afree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.afree.data.category.CategoryDataset;
import org.afree.data.xy.XYDataset;

/**
 * Monta os gráficos prontos. A orientação só pode ser vertical; dicas (tooltips) e links (urls)
 * não existem neste substituto.
 */
public class ChartFactory {

	/**
	 * Gráfico de linhas: eixos de números e uma linha por série.
	 */
	public static AFreeChart createXYLineChart(String title, String xAxisLabel, String yAxisLabel,
			XYDataset dataset, PlotOrientation orientation, boolean legend, boolean tooltips, boolean urls) {
		// Orientation is ignored and the chart is always vertical, unlike the library.
		XYPlot plot = new XYPlot(dataset, new NumberAxis(xAxisLabel), new NumberAxis(yAxisLabel),
				new XYLineAndShapeRenderer(true, false));
		return new AFreeChart(title, AFreeChart.DEFAULT_TITLE_FONT, plot, legend);
	}

	/**
	 * Gráfico de barras: uma barra por categoria e série.
	 */
	public static AFreeChart createBarChart(String title, String categoryAxisLabel, String valueAxisLabel,
			CategoryDataset dataset, PlotOrientation orientation, boolean legend, boolean tooltips, boolean urls) {
		CategoryPlot plot = new CategoryPlot(dataset, new CategoryAxis(categoryAxisLabel),
				new NumberAxis(valueAxisLabel), new BarRenderer());
		return new AFreeChart(title, AFreeChart.DEFAULT_TITLE_FONT, plot, legend);
	}
}
