/*
 * Lists football category names as text rows from a list of strings. When a row gains or loses
 * focus, its TextView's selected state follows, and the event then goes on to the outside focus
 * listener. Clicks and keys are forwarded to the adapter's listeners in the same way. Each bound
 * row's tag holds its position, so listeners can tell which category was chosen.
 */
package com.dorravik.sports.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorravik.sports.R;
import com.dorravik.sports.utils.LogUtil;

import java.util.List;

/**
 * 足球分类适配器
 */
public class SoccerCategoryAdapter extends RecyclerView.Adapter<SoccerCategoryAdapter.ViewHolder> {
    private static final String TAG = SoccerCategoryAdapter.class.getSimpleName();

    private Context context;
    private List<String> lists;
    private View selectView = null;
    private View focusView = null;

    private View.OnClickListener mOnClickListener = null;
    private View.OnFocusChangeListener mOnFocusListener = null;
    private View.OnKeyListener mOnKeyListener = null;

    /**
     * 布局适配器
     *
     * @param context 上下文
     * @param lists   数据
     */
    public SoccerCategoryAdapter(Context context, List<String> lists) {
        // The list is kept by reference, so the caller's edits show once the adapter is notified.
        super();
        this.context = context;
        this.lists = lists;
    }

    /**
     * 创建Item
     */
    @Override
    public SoccerCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.soccer_category_item, parent, false);
        SoccerCategoryAdapter.ViewHolder holder = new SoccerCategoryAdapter.ViewHolder(view);
        return holder;
    }

    /**
     * 设置数据，并设置点击监听
     */
    @Override
    public void onBindViewHolder(final SoccerCategoryAdapter.ViewHolder holder, final int position) {

        // Positions past the list end are left untouched, tag included.
        if (position < lists.size()) {
            holder.text.setText(lists.get(position));
            holder.itemView.setTag(position);
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    LogUtil.d(TAG, "MenuFragAdapter focus:" + hasFocus + " v:" + v);
                    // Mirroring focus onto setSelected lets the text's state-based styling follow
                    // focus; losing focus clears it again.
                    if (hasFocus) {
                        holder.text.setSelected(true);

                    } else {
                        holder.text.setSelected(false);
                    }
                    if (mOnFocusListener != null) {
                        mOnFocusListener.onFocusChange(v, hasFocus);
                    }
                }
            });
            // The click wrapper reads the field at click time, so setOnClickListener also works
            // after binding.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(v);
                    }
                }
            });
            // Attached only when a key listener exists at bind time, so setOnKeyListener must run
            // before rows are bound for those rows to forward keys.
            if (mOnKeyListener != null) {
                holder.itemView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        return mOnKeyListener.onKey(v, keyCode, event);
                    }
                });
            }
        }
    }

    /**
     * The focus listener is read when each event fires, so it can be set before or after binding.
     */
    public void setOnFocusListener(View.OnFocusChangeListener mOnFocusListener) {
        this.mOnFocusListener = mOnFocusListener;
    }

    public void setOnClickListener(View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    public void setOnKeyListener(View.OnKeyListener mOnKeyListener) {
        this.mOnKeyListener = mOnKeyListener;
    }

    /**
     * Ids are positions and shift with list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 设置数量
     */
    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached with it.
        if (lists != null) {
            return lists.size();
        }
        return 0;
    }

    /**
     * ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        /**
         * The only view a row needs, looked up once when the holder is created.
         */
        TextView text;


        public ViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.soccer_category_item);

        }
    }


}
