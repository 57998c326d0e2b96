package br.com.pelnovel.krondroid.components;

import android.content.Context;

/**
 * View dos gráficos de barras (BarGraphView): mostra e redesenha o gráfico como DemoView.
 */
public class BarDemoView extends DemoView {

	public BarDemoView(Context context) {
		super(context);
	}
}
