package br.com.pelnovel.krondroid.components;

import android.widget.ListAdapter;

public interface DragNDropAdapter extends ListAdapter, DragNDropListView.OnItemDragNDropListener {

	/**
	 * Returns the resource ID of the drag handler.
	 */
	public int getDragHandler();
}
