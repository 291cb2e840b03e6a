/*
 * Callback that receives the adapter position of a tapped item.
 */
package com.mivorio.dev623845.app701875;

public interface ItemClickListener {
    void onItemClick(int position);
}
