/*
 * Single-method callback that reports the index of the selected item.
 */
package com.fendetro.zanqian.listener.pickerlistener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
