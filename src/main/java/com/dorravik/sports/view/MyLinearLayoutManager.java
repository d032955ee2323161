package com.dorravik.sports.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The vertical and horizontal lists of the menu screens.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
