package br.com.dalmevio.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Decorates a list adapter with section headers (the "SimpleSectionAdapter" credited in the about screen).
 * A header goes before each item whose section title differs from the previous item's; the items' order is the
 * decorated adapter's. getItemId of an item is its index in the decorated adapter (the fragments use it so).
 */
public class SimpleSectionAdapter<T> extends BaseAdapter {

    private final Context context;
    private final BaseAdapter listAdapter;
    private final int sectionHeaderLayoutId;
    private final int sectionTitleTextViewId;
    private final Sectionizer<T> sectionizer;
    /** per row: the index in the decorated adapter, or -1 for a header */
    private final List<Integer> rows = new ArrayList<Integer>();
    private final List<String> titles = new ArrayList<String>();

    public SimpleSectionAdapter(Context context, BaseAdapter listAdapter, int sectionHeaderLayoutId,
                                int sectionTitleTextViewId, Sectionizer<T> sectionizer) {
        this.context = context;
        this.listAdapter = listAdapter;
        this.sectionHeaderLayoutId = sectionHeaderLayoutId;
        this.sectionTitleTextViewId = sectionTitleTextViewId;
        this.sectionizer = sectionizer;
        findSections();
    }

    @SuppressWarnings("unchecked")
    private void findSections() {
        rows.clear();
        titles.clear();
        String previous = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            String title = sectionizer.getSectionTitleForItem((T) listAdapter.getItem(i));
            if (previous == null || !previous.equals(title)) {
                rows.add(-1);
                titles.add(title);
                previous = title;
            }
            rows.add(i);
            titles.add(title);
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        int index = rows.get(position);
        return index < 0 ? titles.get(position) : listAdapter.getItem(index);
    }

    @Override
    public long getItemId(int position) {
        int index = rows.get(position);
        return index < 0 ? -1 : listAdapter.getItemId(index);
    }

    @Override
    public int getViewTypeCount() {
        return listAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int index = rows.get(position);
        return index < 0 ? listAdapter.getViewTypeCount() : listAdapter.getItemViewType(index);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return rows.get(position) >= 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int index = rows.get(position);
        if (index >= 0)
            return listAdapter.getView(index, convertView, parent);
        View header = convertView != null ? convertView : View.inflate(context, sectionHeaderLayoutId, null);
        ((TextView) header.findViewById(sectionTitleTextViewId)).setText(titles.get(position));
        return header;
    }

    @Override
    public void notifyDataSetChanged() {
        findSections();
        super.notifyDataSetChanged();
    }
}
