/*
 * Feeds a RecyclerView of single strings, one per row, from the list given to the constructor.
 * Each bind sets the text, stores the string itself as the row's tag, and installs listeners:
 * focus turns the text red (white when focus leaves), logs the change and forwards it, clicks are
 * forwarded, and keys are forwarded only when a key listener was registered before the row was
 * bound. The three setters store the outside listeners that these row listeners call.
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

public class AlphaAdapter extends RecyclerView.Adapter<AlphaAdapter.ViewHolder> {

    private static final String TAG = AlphaAdapter.class.getSimpleName();
    private Context context;
    private List<String> lists;
    private View selectView = null;
    private View focusView = null;
    private View.OnClickListener mOnClickListener = null;
    private View.OnFocusChangeListener mOnFocusListener = null;
    private View.OnKeyListener mOnKeyListener = null;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        public ViewHolder(View itemView) {
            super(itemView);
            text=(TextView)itemView.findViewById(R.id.alpha_item);
        }
    }

    public AlphaAdapter(Context ctx, List<String> items){
        context=ctx;
        // The list is stored as given; a null list keeps getItemCount at 0, so onBindViewHolder is
        // never called on it.
        lists=items;
    }

    @Override
    public AlphaAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.alpha_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {

        // A position past the list's end is skipped, leaving the holder's old text, tag and
        // listeners in place.
        if(i<lists.size()) {

            viewHolder.text.setText(lists.get(i));
            // The tag is the string, not the position, so a click listener reads the row's value
            // straight from the view, e.g. "B" for a row showing B.
            viewHolder.itemView.setTag(lists.get(i));

            viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                             @Override
                                                             public void onFocusChange(View view, boolean focus) {
                                                                 LogUtil.d(TAG, "MenuFragAdapter focus:" + focus + " v:" + view);
                                                                 if (focus) {
                                                                     viewHolder.text.setTextColor(context.getResources().getColor(R.color.red));
                                                                 } else {
                                                                     viewHolder.text.setTextColor(context.getResources().getColor(R.color.white));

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
            // A row bound while no key listener is registered is not given one by this bind, so a
            // listener registered later reaches it only after it is bound again; once attached,
            // the wrapper reads the field when each key arrives, so later setter calls still
            // apply.
            if (mOnKeyListener != null) {
                viewHolder.itemView.setOnKeyListener(new View.OnKeyListener() {
                                                         public boolean onKey(View v, int keyCode,
                                                                              KeyEvent event) {
                                                             return mOnKeyListener.onKey(v, keyCode, event);
                                                         }
                                                     }
                );
            }

        }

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

    /**
     * Ids equal positions, so they shift when earlier items are added or removed.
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
