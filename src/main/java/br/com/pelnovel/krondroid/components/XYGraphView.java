package br.com.pelnovel.krondroid.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Globais;

import org.afree.chart.AFreeChart;
import org.afree.chart.ChartFactory;
import org.afree.chart.axis.DateAxis;
import org.afree.chart.axis.NumberAxis;
import org.afree.chart.plot.IntervalMarker;
import org.afree.chart.plot.Marker;
import org.afree.chart.plot.PlotOrientation;
import org.afree.chart.plot.XYPlot;
import org.afree.chart.renderer.xy.XYItemRenderer;
import org.afree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.afree.data.time.Second;
import org.afree.data.time.TimeSeries;
import org.afree.data.time.TimeSeriesCollection;
import org.afree.data.xy.XYSeries;
import org.afree.data.xy.XYSeriesCollection;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.Font;
import org.afree.ui.Layer;
import org.afree.ui.RectangleInsets;

public class XYGraphView extends DemoView {
	
	//Time series do observado em tempo real 
	private TimeSeries graph[] = new TimeSeries[3];
	private TimeSeriesCollection dataset;
	private SolidColor black = new SolidColor(Globais.CORES_PRETO);
	private SolidColor blue = new SolidColor(Globais.CORES_AZUL);
	private SolidColor white = new SolidColor(Globais.CORES_BRANCO);
	private SolidColor red = new SolidColor(Globais.CORES_VERMELHO);
	private SolidColor green = new SolidColor(Globais.CORES_VERDE);
	private SolidColor halfGray =new SolidColor(Color.argb(80,82,82,82));
	/**
	 * Running min/max of this view only; set to their starting values by the time-series
	 * constructor.
	 */
	private double min;
	private double max;

	/**
	 * Seta o titulo do grafico
	 * @param title título
	 */
	public void setTitle(String title)
	{
		this.getChart().setTitle(title);
	}
	
	public XYGraphView(Context context)
	{
		super(context);
	}
	/**
	 * Histograma
	 * @param context
	 * @param title Titulo do gráfico
	 * @param xTitle Titulo do eixo x
	 * @param yTitle Titulo do eixo y
	 * @param values Valores
	 */
	public XYGraphView(Context context, String title, String xTitle, String yTitle, float[][] values) {
		super(context);
		
		XYSeries faseAseries = new XYSeries(Globais.contextoAtual.getString(R.string.fase_a), true, false);
		XYSeries faseBseries = new XYSeries(Globais.contextoAtual.getString(R.string.fase_b), true, false);
		XYSeries faseCseries = new XYSeries(Globais.contextoAtual.getString(R.string.fase_c), true, false);

		// All three rows are read up to the length of row 0, so rows 1 and 2 must be at least as
		// long.
		for(int j = 0;j< values[0].length;j++){
			faseAseries.add(j, values[0][j]);
			faseBseries.add(j, values[1][j]);
			faseCseries.add(j, values[2][j]);
		}

		XYSeriesCollection dataset = new XYSeriesCollection();
		dataset.addSeries(faseAseries);
		dataset.addSeries(faseBseries);
		dataset.addSeries(faseCseries);
		AFreeChart chart = ChartFactory.createXYLineChart(title, xTitle, yTitle,
				dataset, PlotOrientation.VERTICAL, false, true, false);

		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setDomainGridlinePaintType(halfGray);
		plot.setRangeGridlinesVisible(false);
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true,false );
		renderer.setSeriesPaintType(0, red);
		renderer.setSeriesPaintType(1, blue);
		renderer.setSeriesPaintType(2, green);
		renderer.setSeriesStroke(0, 2.0f);
		renderer.setSeriesStroke(1, 2.0f);
		renderer.setSeriesStroke(2, 2.0f);
		plot.setRenderer(renderer);
		plot.setBackgroundPaintType(new SolidColor(Color.rgb(255, 184, 113)));

		NumberAxis domainAxis = (NumberAxis) plot.getDomainAxis();
		// Leaves 20% empty space after the last sample on the x axis.
		domainAxis.setUpperMargin(0.20);
		domainAxis.setLabelPaintType(black);
		domainAxis.setTickLabelPaintType(black);
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setLabelPaintType(black);
		rangeAxis.setTickLabelPaintType(black);
		// Shades the adequate band white and the precarious bands on each side pale yellow behind
		// the lines, using the shared limits in Medidor.
		Marker adequada = new IntervalMarker(Medidor.limiteInferiorAdequada, Medidor.limiteSuperiorAdequada);
		adequada.setPaintType(new SolidColor(Color.WHITE));

		Marker precariaSuperior = new IntervalMarker(Medidor.limiteSuperiorAdequada,Medidor.limiteSuperiorPrecaria);
		precariaSuperior.setPaintType(new SolidColor(Color.rgb(255, 255, 166)));
		Marker precariaInferior = new IntervalMarker(Medidor.limiteInferiorPrecaria, Medidor.limiteInferiorAdequada);
		precariaInferior.setPaintType(new SolidColor(Color.rgb(255, 255, 166)));

		plot.addRangeMarker(adequada, Layer.BACKGROUND);
		plot.addRangeMarker(precariaSuperior, Layer.BACKGROUND);
		plot.addRangeMarker(precariaInferior, Layer.BACKGROUND);

		chart.setBackgroundPaintType(new SolidColor(Globais.CORES_CINZA_KRON));
		chart.setBorderVisible(false);
		setChart(chart);

	}
	
	/**
	 * Gráfico XYPlot
	 * @param context
	 * @param numberGraphs Número de gráficos que serã plotados
	 * @param itemAge Máximo intervalo de tempo a ser plotado (em milisegundos)
	 * @param title Título do gráfico
	 * @param legend Legendas do gráfico
	 * @param xlabel Eixo X
	 * @param ylabel Eixo Y
	 */
	public XYGraphView(Context context, int numberGraphs,long itemAge, String title, 
			String[] legend, String xlabel,String ylabel){
		
		super(context);
		// Starts from the extreme values so the first adjustRange call sets both bounds.
		min = Double.MAX_VALUE;
		max = -Double.MAX_VALUE;
		dataset = new TimeSeriesCollection();

		// Clears any stale series so addPlot and setItemAge skip slots this layout does not use.
		for (int i = 0; i < 3; i++)
			graph[i] = null;
		
		graph[0] = new TimeSeries(legend[0], Second.class);
		graph[0].setMaximumItemAge(itemAge);
		dataset.addSeries(graph[0]);
		if(numberGraphs > 1){
			// With two graphs only indices 0 and 2 are filled, so the second curve is graph[2],
			// and legend must still have three entries.
			if(numberGraphs == 3){
				graph[1] = new TimeSeries(legend[1], Second.class);
				graph[1].setMaximumItemAge(itemAge);
				dataset.addSeries(graph[1]);
			}
			graph[2] = new TimeSeries(legend[2], Second.class);
			graph[2].setMaximumItemAge(itemAge);
			dataset.addSeries(graph[2]);
		}


		DateAxis domainAxis = new DateAxis(xlabel);
		domainAxis.setLabelPaintType(black);
		domainAxis.setTickLabelPaintType(black);

	    NumberAxis rangeAxis = new NumberAxis(ylabel);
		rangeAxis.setLabelPaintType(black);
		rangeAxis.setTickLabelPaintType(black);

		XYItemRenderer renderer = new XYLineAndShapeRenderer(true, false);
		renderer.setSeriesPaintType(0, blue);
		// Series colour follows the dataset position, not the graph index. With two graphs the
		// second series in the dataset is graph[2], so index 1 must be red to match.
		renderer.setSeriesPaintType(1, numberGraphs == 2?red:white);
		renderer.setSeriesPaintType(2, red);
		renderer.setSeriesStroke(0, 2.0F);
		renderer.setSeriesStroke(1, 2.0F);
		renderer.setSeriesStroke(2, 2.0F);

		
	    XYPlot plot = new XYPlot(dataset, domainAxis, rangeAxis, renderer);
	    plot.setAxisOffset(new RectangleInsets(2.0, 2.0, 2.0, 2.0));
	    plot.setDomainGridlinePaintType(this.halfGray);
	    plot.setRangeGridlinePaintType(this.halfGray);

		BitmapDrawable draw = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bg_textura);
		plot.setBackgroundImage(draw);

	    domainAxis.setTickLabelsVisible(true);
	    rangeAxis.setStandardTickUnits(NumberAxis.createStandardTickUnits());

	    AFreeChart chart = new AFreeChart(title, new Font("SansSerif", 2, 24), plot, 
	    		true);
	    chart.setBackgroundPaintType(new SolidColor(Globais.CORES_CINZA_KRON));
		chart.setBorderVisible(false);      
		// The legend is created and then hidden, so series names are only kept as series keys.
		chart.getLegend().setVisible(false);
	    setChart(chart);
	}
	
	/**
	 * Método para adicionar os pontos ao gráfico
	 * @param plots Valores a serem plotados
	 */
	public void addPlot(double[] plots){
		
		for (int i = 0;i<3;i++)
		{
			if (this.graph[i] != null)
			{
				// Points are keyed by the current second, so several calls within one second
				// overwrite the same point. plots needs an entry at every index whose graph is
				// non-null, so at least 3 entries once graph[2] exists.
				this.graph[i].addOrUpdate(new Second(), plots[i]);				
			}
		}
	}
	
	/**
	 * Ajusta o range do eixo y
	 */
	public void adjustRange(double[] values){

		// Min and max only ever widen, so the y range never shrinks back after a spike.
		for(double val:values){
			if(val > max)
				max = val;
			if(val < min)
				min = val;
		}
		   
		double diference = (max - min)/2;

		// Below a half-spread of 1 the axis pads by the half-spread itself; otherwise it floors
		// min and pads by 5% of the half-spread. Example: min 218.3, max 221.7 gives a half-spread
		// of 1.7, so the range is 217.915 to 222.085.
		double lower = (diference < 1)?min-diference:(Math.floor(min)-(diference*0.05));
		double upper = (diference < 1)?max+diference:(Math.ceil(max)+(diference*0.05));
		getChart().getXYPlot().getRangeAxis().setRange(lower,upper);
		
		
	}
	
	/**
	 * Ajusta o tamanho mínimo do auto range do eixo y
	 */
	public void adjustRange(float[][] values){
		float min = Float.MAX_VALUE;
		// Float.MIN_VALUE is the smallest positive float, not the most negative, so all-negative
		// data leaves max at that tiny positive value.
		float max = Float.MIN_VALUE;

		for(float lista[]: values){
			for(float val:lista){
				if(val > max)
					max = val;
				if(val < min)
					min = val;
			}
		}
		float diference = max - min;
		// Adds 5 units to the spread so the auto range never collapses to a flat line. Example:
		// values 218 to 222 give a minimum size of 9.
		diference += 5;
		getChart().getXYPlot().getRangeAxis().setAutoRangeMinimumSize(diference);
	}
	
	/**
	 * Ajusta o range do eixo x
	 */
	public void adjustDomain(){
		
		// Only turns auto range back on when it is off, for example after a user zoom.
		boolean range = getChart().getXYPlot().getDomainAxis().isAutoRange();
		   
		if(!range)
			getChart().getXYPlot().getDomainAxis().setAutoRange(true);
		
	}
	
	/**
	 * Seta o tempo max dos itens do gráfico para mostrar na tela
	 * @param maximum Tempo em ms
	 */
	public void setItemAge(long maximum)
	{
		for (int i = 0;i<3;i++)
		{
			if (this.graph[i] != null)
			{
				this.graph[i].setMaximumItemAge(maximum);				
			}
		}
	}
	
}
