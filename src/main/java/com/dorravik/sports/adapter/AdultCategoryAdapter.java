/*
 * Feeds a RecyclerView of category rows: each row shows the bean's name, its 1-based position as a
 * number, an icon loaded from the bean's icon string when one is given, and a lock icon for locked
 * beans. Every bind installs focus, click and key listeners on the row. Focus recolours the texts
 * and swaps the lock icon's background, while clicks and keys are passed on to listeners the
 * caller registers with the setters. The row's position is stored as its view tag, so one shared
 * click listener can tell which row was pressed.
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
import com.dorravik.sports.bean.CatagoryBean;
import com.dorravik.sports.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class AdultCategoryAdapter extends RecyclerView.Adapter<AdultCategoryAdapter.ViewHolder> {

    private Context context;
    private List<CatagoryBean> lists;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView categoryNo;
        TextView categoryName;
        ImageView icon;
        ImageView lockIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            categoryNo = (TextView) itemView.findViewById(R.id.category_no);
            categoryName = (TextView) itemView.findViewById(R.id.category_name);
            icon = (ImageView) itemView.findViewById(R.id.category_icon);
            lockIcon = (ImageView) itemView.findViewById(R.id.category_lock_icon);
        }
    }

    private View selectView = null;
    private View.OnClickListener mOnClickListener = null;
    private View.OnFocusChangeListener mOnFocusListener = null;
    private View.OnKeyListener mOnKeyListener = null;

    private int selcted =-1;

    /**
     * A null list becomes an empty one, so getItemCount and onBindViewHolder never see null; a
     * non-null list is stored by reference, not copied.
     */
    public AdultCategoryAdapter(Context ctx, List<CatagoryBean> items) {
        context = ctx;
        if(items!=null)
            lists = items;
        else lists = new ArrayList<>();
    }

    /**
     * Created once per adapter and reused for every bound row's icon.
     */
    private ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The same category_item2 layout is inflated whatever viewType is passed, so the values
        // from getItemViewType do not change how a row looks.
        View view = LayoutInflater.from(context).inflate(R.layout.category_item2, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {

        // The position, boxed as an Integer, is the tag a click or key listener can read back from
        // the view; it is the position at bind time.
        viewHolder.itemView.setTag(i);
        // Holders are reused, so the lock icon, number and icon are reset before this row's values
        // are applied. Otherwise a reused locked row would keep its lock.
        viewHolder.lockIcon.setVisibility(View.GONE);
        viewHolder.categoryNo.setText("");
        viewHolder.icon.setImageDrawable(null);
        viewHolder.categoryName.setText(lists.get(i).getName());
        // An icon is requested only for a non-null, non-empty string, and the string is passed as
        // given with no prefix; otherwise the icon stays cleared from the reset above.
        if(lists.get(i).getIcon()!=null && !lists.get(i).getIcon().isEmpty()){
            imageLoaderUtil.loadImage_e(lists.get(i).getIcon(), viewHolder.icon, context,R.color.transparent);
        }
        // Numbers start at 1: position 0 shows "1", position 4 shows "5".
        viewHolder.categoryNo.setText(""+(i+1));
        if(lists.get(i).isLock()){
            viewHolder.lockIcon.setVisibility(View.VISIBLE);
        }


        // Each bind sets fresh listeners, replacing those left on the holder from its earlier use.
        viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                         @Override
                                                         public void onFocusChange(View view, boolean focus) {
                                                             if(focus){
                                                                 // Focus swaps the lock background to adult_icon and
                                                                 // turns both texts red, and losing focus restores
                                                                 // menu_lock_default and white; this runs whether or
                                                                 // not the lock icon is shown.
                                                                 viewHolder.lockIcon.setBackgroundResource(R.mipmap.adult_icon);
                                                                 viewHolder.categoryNo.setTextColor(context.getResources().getColor(R.color.red));
                                                                 viewHolder.categoryName.setTextColor(context.getResources().getColor(R.color.red));
                                                             }
                                                             else {
                                                                 viewHolder.lockIcon.setBackgroundResource(R.mipmap.menu_lock_default);
                                                                 viewHolder.categoryNo.setTextColor(context.getResources().getColor(R.color.white));
                                                                 viewHolder.categoryName.setTextColor(context.getResources().getColor(R.color.white));
                                                             }
                                                             if (mOnFocusListener != null) {
                                                                 mOnFocusListener.onFocusChange(view, focus);
                                                             }
                                                         }
                                                     }
        );

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                if (mOnClickListener != null) {
                    mOnClickListener.onClick(view);
                }
            }

        });

        viewHolder.itemView.setOnKeyListener(new View.OnKeyListener() {
                                                 public boolean onKey(View v, int keyCode,
                                                                      KeyEvent event) {
                                                     // Returning false when no listener is set leaves the
                                                     // key unconsumed, so the framework's default
                                                     // handling, such as moving focus, still runs.
                                                     if (mOnKeyListener != null) {
                                                         return mOnKeyListener.onKey(v, keyCode, event);
                                                     } else {
                                                         return false;
                                                     }
                                                 }
                                             }
        );
    }

    /**
     * Returns 1 for a position outside the list, a bean with a null icon, or a local bean, and 0
     * otherwise; for a 3-item list, position 3 gives 1 without touching the list, and an empty
     * icon string still gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < 0 || position >= lists.size() || lists.get(position).getIcon() == null || lists.get(position).isLocal())
            return 1;
        else
            return 0;
    }

    public void setOnClickListener(View.OnClickListener listener)
    {
        mOnClickListener = listener;
    }


    public void setOnKeyListener(View.OnKeyListener listener) {
        mOnKeyListener = listener;
    }


    /**
     * Ids are just positions, so an item's id changes when items before it are added or removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        return (lists != null) ? lists.size() : 0;
    }

}
