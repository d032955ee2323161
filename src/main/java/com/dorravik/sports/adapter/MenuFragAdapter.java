/*
 * Drives the home screen tab bar: each MyTabItem supplies text, a normal icon and a focus icon,
 * and the adapter swaps between them as rows gain and lose focus. A selection marker shows which
 * tab was last left. On blur, a row shows its marker and is stored in focusView; when another row
 * then gains focus, it hides the stored row's marker. The marker also starts visible on the first
 * row ever bound, which selectView records once. Click, key and focus events are forwarded to
 * listeners set on the adapter, after the tab's own handling for focus.
 */
package com.dorravik.sports.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.sports.R;
import com.dorravik.sports.bean.MyTabItem;
import com.dorravik.sports.utils.LogUtil;

import java.util.List;

/**
 * 首页标签适配器
 */
public class MenuFragAdapter extends RecyclerView.Adapter<MenuFragAdapter.ViewHolder> {
    private static final String TAG = MenuFragAdapter.class.getSimpleName();

    private Context context;
    private List<MyTabItem> lists;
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
    public MenuFragAdapter(Context context, List<MyTabItem> lists) {
        super();
        this.context = context;
        this.lists = lists;
    }

    /**
     * 创建Item
     */
    @Override
    public MenuFragAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.menu_tab_item, parent, false);
        MenuFragAdapter.ViewHolder holder = new MenuFragAdapter.ViewHolder(view);
        return holder;
    }

    /**
     * 设置数据，并设置点击监听
     */
    @Override
    public void onBindViewHolder(final MenuFragAdapter.ViewHolder holder, final int position) {
        // Listeners read this tag to learn which tab the event came from.
        holder.itemView.setTag(position);
        if (position < lists.size()) {
            holder.text.setText(lists.get(position).getTabItemText());
            holder.icon.setBackgroundResource(lists.get(position).getTabItemNormalIcon());
            // selectView is set only once for the adapter's lifetime, so only the first holder
            // ever bound has its marker made visible here. Later binds leave the marker's
            // visibility as it was.
            if (selectView == null) {
                selectView = holder.itemView;
                holder.selected.setVisibility(View.VISIBLE);
            }
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    LogUtil.d(TAG, "MenuFragAdapter focus:" + hasFocus + " v:" + v);
                    if (hasFocus) {
                        // Example: tab 0 loses focus and tab 2 then gains it. Tab 0 was stored as
                        // focusView on blur, so its marker is hidden here. A row that regains
                        // focus after being the one stored keeps its marker.
                        if ((focusView != null) && (focusView != v)) {
                            ImageView sv = (ImageView) focusView.findViewById(R.id.menu_tab_item_select);
                            sv.setVisibility(View.GONE);
                        }
                        // position is captured at bind time, so the focus icon comes from the item
                        // this holder was bound to.
                        holder.icon.setBackgroundResource(lists.get(position).getTabItemFocusIcon());
                        holder.text.setTextColor(context.getResources().getColor(R.color.black));
                    } else {
                        // The blur branch looks views up from v rather than the holder. v is this
                        // row's item view, so both reach the same children, and each null check
                        // skips a child the layout lacks.
                        ImageView icon = (ImageView) v.findViewById(R.id.menu_tab_item_icon);
                        if (null != icon) {
                            icon.setBackgroundResource(lists.get(position).getTabItemNormalIcon());
                        }
                        TextView text = (TextView) v.findViewById(R.id.menu_tab_item_text);
                        if (null != text) {
                            text.setTextColor(context.getResources().getColor(R.color.white));
                        }
                        ImageView selectIcon = (ImageView) v.findViewById(R.id.menu_tab_item_select);
                        if (null != selectIcon) {
                            selectIcon.setVisibility(View.VISIBLE);
                        }
                        // When focus leaves the tab bar altogether, no row gains focus, so the row
                        // left last keeps its marker, normal icon and white text.
                        focusView = v;
                    }
                    // The outside focus listener runs after the tab's own restyling.
                    if (mOnFocusListener != null) {
                        mOnFocusListener.onFocusChange(v, hasFocus);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(v);
                    }
                }
            });
            holder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (mOnKeyListener != null) {
                        return mOnKeyListener.onKey(v, keyCode, event);
                    }
                    // false leaves unhandled keys to default focus navigation.
                    return false;
                }
            });
        }
    }

    public void setOnFocusListener(View.OnFocusChangeListener mOnFocusListener) {
        this.mOnFocusListener = mOnFocusListener;
    }

    public void setOnKeyListener(View.OnKeyListener mOnKeyListener) {
        this.mOnKeyListener = mOnKeyListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 设置数量
     */
    @Override
    public int getItemCount() {
        if (lists != null) {
            return lists.size();
        }
        return 0;
    }

    /**
     * ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView text;
        ImageView selected;

        public ViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.menu_tab_item_text);
            icon = (ImageView) itemView.findViewById(R.id.menu_tab_item_icon);
            selected = (ImageView) itemView.findViewById(R.id.menu_tab_item_select);
        }
    }


}
