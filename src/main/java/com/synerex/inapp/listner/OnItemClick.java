/*
 * Callback that receives the clicked item itself, typed by T.
 */
package com.synerex.inapp.listner;

public interface OnItemClick<T> {
    void onItemClick(T t);
}
