// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import org.afree.chart.event.ChartChangeListener;
import org.afree.chart.plot.Plot;
import org.afree.chart.plot.XYPlot;
import org.afree.chart.title.LegendTitle;
import org.afree.data.general.Dataset;
import org.afree.data.general.DatasetChangeListener;
import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.Font;

/**
 * Gráfico: fundo, título no topo e o plot embaixo. Ouve os dados do plot e avisa seus ouvintes
 * a cada mudança.
 */
public class AFreeChart implements DatasetChangeListener {

	public static final Font DEFAULT_TITLE_FONT = new Font("SansSerif", Typeface.BOLD, 18);
	/** Espaço acima e abaixo do título, em pixels */
	private static final float MARGEM_TITULO = 4f;

	private String title;
	private final Font titleFont;
	private final Plot plot;
	private final LegendTitle legend;
	private PaintType backgroundPaintType = new SolidColor(Color.WHITE);
	private boolean borderVisible;
	private final List<ChartChangeListener> ouvintes = new ArrayList<>();

	/**
	 * @param createLegend cria a legenda (ver LegendTitle)
	 */
	public AFreeChart(String title, Font titleFont, Plot plot, boolean createLegend) {
		this.title = title;
		this.titleFont = titleFont;
		this.plot = plot;
		this.legend = createLegend ? new LegendTitle() : null;
		plot.getDataset().addChangeListener(this);
	}

	public void setTitle(String title) {
		this.title = title;
		fireChartChanged();
	}

	public Plot getPlot() {
		return plot;
	}

	public XYPlot getXYPlot() {
		return (XYPlot) plot;
	}

	/**
	 * A legenda, ou null se o gráfico foi criado sem ela.
	 */
	public LegendTitle getLegend() {
		return legend;
	}

	public void setBackgroundPaintType(PaintType paint) {
		// Unlike the library, neither this setter nor setBorderVisible notifies listeners.
		this.backgroundPaintType = paint;
	}

	public void setBorderVisible(boolean visible) {
		this.borderVisible = visible;
	}

	public void addChangeListener(ChartChangeListener listener) {
		ouvintes.add(listener);
	}

	@Override
	public void datasetChanged(Dataset dataset) {
		fireChartChanged();
	}

	private void fireChartChanged() {
		for (ChartChangeListener ouvinte : ouvintes)
			ouvinte.chartChanged(this);
	}

	/**
	 * Desenha o gráfico na área dada do canvas.
	 */
	public void draw(Canvas canvas, RectF area) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaintType.applyTo(paint);
		canvas.drawRect(area, paint);

		RectF areaPlot = new RectF(area);
		if (title != null && !title.isEmpty()) {
			paint.setColor(Color.BLACK);
			titleFont.applyTo(paint);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(title, area.centerX(), area.top + MARGEM_TITULO - paint.ascent(), paint);
			areaPlot.top += paint.descent() - paint.ascent() + 2 * MARGEM_TITULO;
		}
		// The legend is never drawn here, unlike the library.
		plot.draw(canvas, areaPlot);

		if (borderVisible) {
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(area, paint);
		}
	}
}
