/*
 * Base for the list adapters in this package. It holds the item list, the context and a layout
 * inflater, answers count, item and id from the list, and leaves getView to each subclass. An
 * item's id is simply its position.
 */
package com.ixbetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class NormalListAdapter<T> extends BaseAdapter {

	protected List<T> itemContent = null;
	
	protected LayoutInflater inflater = null;
	
	protected Context context;

	protected NormalListAdapter(Context context, List<T> item) {
		itemContent = new ArrayList<T>();
		this.context = context;
		itemContent = item;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return itemContent.size();
	}

	@Override
	public Object getItem(int position) {
		return itemContent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Replaces the list reference without notifying observers. A null list makes the next getCount
	 * throw.
	 */
	public void setItemContent(List<T> item) {
		itemContent = item;
	}
}
