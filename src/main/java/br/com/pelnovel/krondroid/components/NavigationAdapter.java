package br.com.pelnovel.krondroid.components;

import android.content.Context;
import android.widget.ArrayAdapter;

import br.com.pelnovel.R;

import java.util.ArrayList;

/**
 * Itens do menu deslizante: FragmentActivity le deles o titulo e o icone da tela escolhida.
 */
public class NavigationAdapter extends ArrayAdapter<NavigationItem> {

	public NavigationAdapter(Context context, ArrayList<NavigationItem> items) {
		super(context, R.layout.navigation_item, items);
	}
}
