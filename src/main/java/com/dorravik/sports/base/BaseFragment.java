package com.dorravik.sports.base;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

/**
 * Base for the fragments of the main screen. view is the fragment's root, kept across
 * onCreateView so that it is inflated only once. The menu forwards the keys of its tabs to the
 * fragment shown through onKeyDown.
 */
public abstract class BaseFragment extends Fragment {

    protected View view;
    protected boolean isPrepared;
    protected boolean isVisible;

    /**
     * Hook for loading a fragment's data late. The default does nothing.
     */
    protected void lazyLoad() {
    }

    /**
     * Returns true when the key is consumed. The default consumes nothing.
     */
    public boolean onKeyDown(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
