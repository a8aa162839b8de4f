/*
 * Single-method callback that receives the index of the chosen item.
 */
package com.jalladex.custom.ui.widget.pickview;

/**
 * LoopView 滚动停下、选中某一项时回调
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
