// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.chart.title;

/**
 * Legenda do gráfico. Este substituto não desenha legendas; só guarda se ela está visível.
 */
public class LegendTitle {

	private boolean visible = true;

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
