package br.com.pelnovel.krondroid.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pelnovel.R;

import java.util.ArrayList;

/**
 * Itens do menu deslizante: FragmentActivity le deles o titulo e o icone da tela escolhida. Cada
 * linha usa o layout navigation_item com o icone e o titulo do item.
 */
public class NavigationAdapter extends ArrayAdapter<NavigationItem> {

	public NavigationAdapter(Context context, ArrayList<NavigationItem> items) {
		super(context, R.layout.navigation_item, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(R.layout.navigation_item, parent, false);
		}
		NavigationItem item = getItem(position);
		((ImageView) v.findViewById(R.id.icon_image_view)).setImageResource(item.getIcon());
		((TextView) v.findViewById(R.id.title_text_view)).setText(item.getTitle());
		return v;
	}
}
