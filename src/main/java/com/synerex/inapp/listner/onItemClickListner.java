/*
 * Callback that receives only the position index of a clicked item.
 */
package com.synerex.inapp.listner;

public interface onItemClickListner {
    void onItemClick(int position);
}
