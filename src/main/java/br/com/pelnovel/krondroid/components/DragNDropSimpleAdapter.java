package br.com.pelnovel.krondroid.components;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter de uma DragNDropListView. Usa a propria lista recebida (itens incluidos ou
 * removidos depois pelo chamador aparecem no adapter) e a reordena quando uma linha e arrastada,
 * de modo que getItem segue a ordem escolhida pelo usuario.
 */
public class DragNDropSimpleAdapter extends SimpleAdapter implements DragNDropAdapter {

	private List<? extends Map<String, ?>> dados;
	private int handler;

	/**
	 * Método construtor
	 * 
	 * @param context Contexto
	 * @param data Lista de itens, mantida e reordenada pelo adapter
	 * @param resource Layout de cada linha
	 * @param from Chaves dos valores exibidos
	 * @param to Views que recebem os valores
	 * @param handler Id da view pela qual a linha e arrastada
	 */
	public DragNDropSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int handler) {
		super(context, data, resource, from, to);
		dados = data;
		this.handler = handler;
	}

	@Override
	public int getDragHandler() {
		return handler;
	}

	@Override
	public void onItemDrop(int startPosition, int endPosition) {
		mover(dados, startPosition, endPosition);
		notifyDataSetChanged();
	}

	private static <T> void mover(List<T> lista, int de, int para) {
		lista.add(para, lista.remove(de));
	}
}
