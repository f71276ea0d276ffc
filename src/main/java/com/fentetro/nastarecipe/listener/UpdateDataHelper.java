/*
 * One shared instance holds at most one listener, and setting another replaces it. notifyData
 * calls the listener on the caller's thread, or does nothing when none is set.
 */
package com.fentetro.nastarecipe.listener;

/**
 * Tells the registered screen that recipe data changed elsewhere.
 */
public class UpdateDataHelper {
    private static UpdateDataHelper sInstance;
    private OnUpdateFragmentListener mOnUpdateFragmentListener;

    /**
     * Synchronized, so threads calling at the same moment get the same instance.
     */
    public static synchronized UpdateDataHelper getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateDataHelper();
        }
        return sInstance;
    }

    public void setOnUpdateFragmentListener(OnUpdateFragmentListener listener) {
        mOnUpdateFragmentListener = listener;
    }

    public void notifyData() {
        if (mOnUpdateFragmentListener != null) {
            mOnUpdateFragmentListener.onUpdateData();
        }
    }
}
