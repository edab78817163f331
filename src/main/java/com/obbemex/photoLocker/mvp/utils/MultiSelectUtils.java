/*
 * Tracks multi-selection across a list of Checkable items, keeping the check state on the items
 * themselves rather than in a separate set. setItems stores the given list reference, so later
 * changes to that list are seen here. Counts, queries and toggles walk the whole list on each
 * call.
 */
package com.obbemex.photoLocker.mvp.utils;

import android.view.View;
import android.widget.Checkable;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectUtils<T extends Checkable> {
    private List<T> mItems;

    public MultiSelectUtils() {
        mItems = new ArrayList<>();
    }

    public void clearSelections() {
        setAllItemsChecked(false);
    }

    public List<T> getCheckedItems() {
        List<T> checkedItems = new ArrayList<>();
        for (T item : mItems) {
            if (item.isChecked()) {
                checkedItems.add(item);
            }
        }
        return checkedItems;
    }

    public int getSelectedItemsCount() {
        int count = 0;
        for (T item : mItems) {
            if (item.isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * An empty list counts as all checked, because zero selected equals a size of zero. toggleAll
     * on an empty list then clears nothing.
     */
    public boolean isAllChecked() {
        return getSelectedItemsCount() == mItems.size();
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public void setAllItemsChecked(boolean checked) {
        for (T item : mItems) {
            item.setChecked(checked);
        }
    }

    public void setItems(List<T> items) {
        mItems = items;
    }

    public void toggleAll() {
        if (isAllChecked()) {
            setAllItemsChecked(false);
        } else {
            setAllItemsChecked(true);
        }
    }

    /**
     * Flips the item at position and copies the new state onto the view when it is Checkable, so
     * the row reflects the change at once. A position outside the list throws
     * IndexOutOfBoundsException.
     */
    public void toggleItem(View view, int position) {
        Checkable checkedImageItem = mItems.get(position);
        boolean isChecked = !checkedImageItem.isChecked();
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(isChecked);
        }
        checkedImageItem.setChecked(isChecked);
    }
}
