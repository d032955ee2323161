/*
 * Binds a list of channel categories to a RecyclerView, one text row per category, showing either
 * the primary name or the English name depending on the language flag fixed at construction. Each
 * bound row gets focus, click and key listeners that first apply the adapter's own styling or
 * record the clicked position, then pass the event on to the listener set from outside, if there
 * is one. The last focused row is kept in shared state so its styling can be undone when focus
 * leaves it.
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
import com.dorravik.sports.bean.CatagoryBean;
import com.dorravik.sports.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ChannelCategoryAdapter extends RecyclerView.Adapter<ChannelCategoryAdapter.ViewHolder> {
    /**
     * True selects getName for the row text, false selects getEn_name.
     */
    private boolean mLang = true;
    private Context context;
    private View selectView = null;
    private View mFocusView = null;
    private View.OnClickListener mOnClickListener = null;
    private View.OnFocusChangeListener mOnFocusListener = null;
    private View.OnKeyListener mOnKeyListener = null;
    /**
     * Position of the last clicked row, or the value passed to setSelect; starts at -1 for none.
     */
    private int selcted = -1;
    private List<CatagoryBean> lists;
    /**
     * A null list is replaced by an empty one so later get and size calls have a list to work on.
     */
    public ChannelCategoryAdapter(Context context, List<CatagoryBean> lists,boolean lang){
        this.context = context;
        if (lists!=null){
            this.lists = lists;
        }else {
            this.lists = new ArrayList<>();
        }
        mLang = lang;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same layout is inflated for every viewType, so the 0/1 split from getItemViewType
        // does not change how a row looks.
        View view = LayoutInflater.from(context).inflate(R.layout.category_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView categoryName;

        public ViewHolder(View parentView) {
            super(parentView);
            this.categoryName = ((TextView) parentView.findViewById(R.id.category_name));
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // The adapter position is stored as the row's tag; the click handler reads it back as an
        // Integer.
        viewHolder.itemView.setTag(i);
        if(mLang) {
            viewHolder.categoryName.setText(lists.get(i).getName());
        }else{
            viewHolder.categoryName.setText(lists.get(i).getEn_name());
        }
        if(lists.get(i).getName().equals("HOT")){
            LogUtil.d("ChannelCategoryAdapter","onBindViewHolder hot");
        }
        viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {

                if(isFocus){
                    if(mFocusView !=null){
                    }
                    // Gaining focus marks the text as selected and paints the menu background,
                    // then remembers this row so the loss branch can restore it.
                    viewHolder.categoryName.setSelected(true);
                    viewHolder.categoryName.setBackgroundResource(R.color.menu_item_bg);
                    mFocusView = view;
                }else{

                    // On focus loss the styling is reset on the row remembered as last focused,
                    // back to unselected, white text and a transparent background.
                    TextView category_name = ((TextView)mFocusView.findViewById(R.id.category_name));
                    if(category_name != null) {
                        category_name.setSelected(false);
                        category_name.setTextColor(context.getResources().getColor(R.color.white));
                        category_name.setBackgroundResource(R.color.transparent);
                    }
                }
                // The outside listener is called after the adapter's own styling, so it sees the
                // row already restyled.
                if (mOnFocusListener != null)
                    mOnFocusListener.onFocusChange(view, isFocus);
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer)v.getTag();
                selcted = pos;
                if (mOnClickListener != null)
                    mOnClickListener.onClick(v);

            }
        });
        viewHolder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (mOnKeyListener != null)
                    return mOnKeyListener.onKey(v, keyCode, event);
                // Returning false when no outside key listener is set lets the view handle the key
                // normally.
                return false;
            }
        });
    }


    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < lists.size()) {
            if (lists.get(position).isLocal())
                return 1;
            else
                return 0;
        } else {
            return 1;
        }
    }

    public void setSelect(int pos){
        selcted = pos;
    }
    public void setOnFocusListener(View.OnFocusChangeListener listener) {
        mOnFocusListener = listener;
    }
    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }
    public void setOnKeyListener(View.OnKeyListener listener) {
        mOnKeyListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        if (lists != null) {
            return lists.size();
        }
        return 0;
    }


}
