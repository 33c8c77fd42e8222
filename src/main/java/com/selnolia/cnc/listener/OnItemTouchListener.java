/*
 * Callback interface that receives an item's move from one position to another.
 */
package com.selnolia.cnc.listener;

public interface OnItemTouchListener {

    void onItemMove(int fromPosition, int toPosition);
}
