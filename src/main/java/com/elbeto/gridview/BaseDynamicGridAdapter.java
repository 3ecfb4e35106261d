package com.elbeto.gridview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base adapter of a DynamicGridView. It keeps its own copy of the items, so the caller's list is
 * never reordered by the grid, and gives every item an id that follows it when items trade
 * places.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {

    private ArrayList<Object> mItems = new ArrayList<Object>();
    private Map<Object, Long> mIdMap = new IdentityHashMap<Object, Long>();
    private long mNextId;
    private int mColumnCount;

    public BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this.mColumnCount = columnCount;
        copyItems(items);
    }

    /**
     * Replaces the items with a copy of the given list and refreshes the grid. An item already
     * shown keeps its id.
     */
    public void set(List<?> items) {
        copyItems(items);
        notifyDataSetChanged();
    }

    private void copyItems(List<?> items) {
        mItems = new ArrayList<Object>(items);
        Map<Object, Long> ids = new IdentityHashMap<Object, Long>();
        for (Object item : mItems) {
            Long id = mIdMap.get(item);
            ids.put(item, id != null ? id : mNextId++);
        }
        mIdMap = ids;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mIdMap.get(mItems.get(position));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * The two items trade places, then the grid is refreshed.
     */
    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        Collections.swap(mItems, originalPosition, newPosition);
        notifyDataSetChanged();
    }

    @Override
    public boolean canReorder(int position) {
        return true;
    }

    @Override
    public int getColumnCount() {
        return mColumnCount;
    }
}
