/*
 * Adapter that fills a grid with fifteen menu entries, each an icon shown with a text label.
 * mThumbIds and mLabelsIds are parallel arrays read at the same position, so an entry added to one
 * must be added to the other at the same index. getCount follows mThumbIds, and getView inflates
 * R.layout.grid_item afresh on every call rather than reusing convertView.
 */
package br.com.pelnovel.krondroid.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pelnovel.R;

public class CustomGrid extends BaseAdapter {
	private Context mContext;

	private final int[] mThumbIds = { R.drawable.ms_btn_medidor_large,
			R.drawable.ms_btn_graficos_large,
			R.drawable.ms_btn_eventos_large,
			R.drawable.ms_btn_energias_demandas_large,
			R.drawable.ms_btn_flicker_large,
			R.drawable.ms_btn_memoria_large,
			R.drawable.ms_btn_harmonicos_large,
			R.drawable.ms_btn_diagrama_large,
			R.drawable.ms_btn_configuracoes_large,
			R.drawable.ms_btn_percentil_large,
			R.drawable.ms_btn_agregados_large,
			R.drawable.ms_btn_desequilibrio_large,
			R.drawable.ms_btn_fator_potencia_large,
			R.drawable.ms_btn_prodist_large,
			R.drawable.ms_btn_memoria_agregacao_large, };

	private final int[] mLabelsIds = { R.string.medidor,
			R.string.graficos,
			R.string.eventos,
			R.string.energias_demandas,
			R.string.flicker,
			R.string.memoria_massa,
			R.string.harmonicos,
			R.string.diagrama,
			R.string.configuracoes,
			R.string.percentil,
			R.string.agregados,
			R.string.desequilibrio,
			R.string.fator_potencia,
			R.string.prodist,
			R.string.memoria_agregacao  };

	public CustomGrid(Context c) {
		mContext = c;
	}

	@Override
	public int getCount() {
		return mThumbIds.length;
	}

	/**
	 * Returns no item object; callers identify entries only by position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		ImageView imageView;
		LayoutInflater layoutInflater;
		View v;

		layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		v = new View(mContext);

		v = layoutInflater.inflate(R.layout.grid_item, null);

		textView = (TextView) v.findViewById(R.id.grid_text);
		// setText with an int looks the label up as a string resource, in the same order as the
		// icons.
		textView.setText(mLabelsIds[position]);

		imageView = (ImageView) v.findViewById(R.id.grid_image);
		imageView.setImageResource(mThumbIds[position]);

		return v;
	}

}
