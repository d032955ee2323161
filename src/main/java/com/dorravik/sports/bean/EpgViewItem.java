/*
 * Serializable holder bundling one EPG list page: its root and recycler views, empty-data text,
 * adapter and program list, with its position, focused view and channel position. All fields are
 * public and set directly.
 */
package com.dorravik.sports.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravik.sports.adapter.EpgDialogEpgAdapter;
import com.dorravik.sports.mvp.bean.LiveEpg;

import java.io.Serializable;
import java.util.List;

public class EpgViewItem implements Serializable {

   public RelativeLayout mRootView;
    public RecyclerView mEpgRecyclerView;
    public TextView mEpgNoDataText;
    public EpgDialogEpgAdapter mEpgAdapter;
    public List<LiveEpg> mEpgList;
    public int position;
    public View mFocusView;
    public int chan_pos;
}
