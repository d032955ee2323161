/*
 * Grid layout manager that replaces the default directional focus search with arithmetic on
 * adapter positions. Up and down move by the span count and left and right move by one, so left
 * and right cross the ends of rows. Targets outside the item range keep focus where it is.
 */
package com.dorravik.sports.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorravik.sports.utils.LogUtil;

public class MyGridLayoutManager extends GridLayoutManager {
    private static final String TAG = MyGridLayoutManager.class.getSimpleName();
    protected MyGridLayoutManager() {
        super(null, 1);
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        LogUtil.i(TAG, "onInterceptFocusSearch , focused = " + focused + " direction = " + direction);
        int span = getSpanCount();//每行的个数
        int count = getItemCount();//所有的个数
        //获取当前的位置
        int fromInt = getPosition(focused);
        switch (direction) {
            case View.FOCUS_UP:
                fromInt -= span;
                break;
            case View.FOCUS_DOWN:
                fromInt += span;
                // Moving down past the end lands on the last item: with span 4 and 10 items,
                // position 7 goes to 11, so item 9 is returned.
                if (fromInt >= count) {
                    return findViewByPosition((count - 1));
                }
                break;
            case View.FOCUS_LEFT:
                fromInt -= 1;
                break;
            case View.FOCUS_RIGHT:
                fromInt += 1;
                break;
            default:
                break;
        }
        LogUtil.i(TAG, "onInterceptFocusSearch , fromPos = " + fromInt  +" count = " + count + " span = " + span);
        if (fromInt < 0) {
            return focused;
        } else if (fromInt >= count) {
            return focused;
        }

        // This may be null when the target row is not laid out; RecyclerView then falls back to
        // its normal focus search.
        View view = findViewByPosition(fromInt);
        LogUtil.d(TAG, "view = " + view);
        return view;
    }

    @Override
    public View onFocusSearchFailed(View focused, int focusDirection, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (focusDirection == View.FOCUS_DOWN) {
            int position = getPosition(focused);
            position += getSpanCount();
            // Only a view already attached at position plus span is accepted; otherwise focus
            // stays put instead of using the default search.
            if (findViewByPosition(position) != null) {
                return findViewByPosition(position);
            } else {
                return focused;
            }
        } else {
            return super.onFocusSearchFailed(focused,focusDirection,recycler,state);
        }
    }
}
