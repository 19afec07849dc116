/*
 * Single-method callback that hands an untyped object to its implementer on dismissal.
 */
package com.fendetro.zanqian.listener.pickerlistener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
