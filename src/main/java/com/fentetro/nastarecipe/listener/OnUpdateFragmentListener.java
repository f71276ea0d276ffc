/*
 * Callback that UpdateDataHelper.notifyData runs when recipe data changed elsewhere.
 */
package com.fentetro.nastarecipe.listener;

public interface OnUpdateFragmentListener {
    void onUpdateData();
}
