/*
 * Supplies the text a picker displays for one item.
 */
package com.fendetro.zanqian.model;

public interface IPickerViewData {
    String getPickerViewText();
}
