/*
 * Backs a list view with a private copy of the items. getCount and getItem read that copy. Each
 * mutator either notifies observers at once or, for addOnly and setOnly, leaves the notifying to
 * the caller. Item ids are plain positions, so an item's id shifts when earlier items are added or
 * removed.
 */
package com.b5d.android.ui.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A BaseAdapter over its own copy of the items it is given. addOnly and setOnly change the items
 * without notifying the list, for callers that notify once after several changes.
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {
    private final List<T> items;

    public ArrayAdapter(List<T> _items) {
        // Changes the caller later makes to its own list don't reach the adapter; a null list
        // throws here.
        items = new ArrayList<T>(_items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void add(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> _items) {
        items.addAll(_items);
        notifyDataSetChanged();
    }

    public void addOnly(T item) {
        items.add(item);
    }

    /**
     * Like set, this throws IndexOutOfBoundsException when position is outside 0 to size minus 1.
     */
    public void setOnly(int position, T item) {
        items.set(position, item);
    }

    public void set(int position, T item) {
        items.set(position, item);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        // Removes the first element equal to item by equals. With no match the list is unchanged,
        // but observers are still notified.
        items.remove(item);
        notifyDataSetChanged();
    }

    /**
     * A call with an int argument picks this overload even when T is Integer; pass an Integer
     * object to remove an item by value instead.
     */
    public void remove(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /** A copy of the items, so callers keep their own list apart from the adapter's. */
    public List<T> getAllItems() {
        return new ArrayList<T>(items);
    }
}
