package com.selnolia.cnc.view;

import android.widget.BaseAdapter;

/**
 * Adapter type of CardAdapterView and its subclasses such as CardGridViewSP.
 * The views read getCount, getItemViewType and getView(position, convertView, parent), and
 * register a DataSetObserver so that notifyDataSetChanged rebuilds their children.
 */
public abstract class CardBaseAdapter extends BaseAdapter {
}
