/*
 * Gives a picker its item count, items by position, and an item's position.
 */
package com.fendetro.zanqian.adapter.pickeradapter;

public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
