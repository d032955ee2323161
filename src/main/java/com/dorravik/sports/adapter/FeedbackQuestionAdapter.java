/*
 * Lists feedback questions as text rows from a list of strings, inflating feedback_question_item
 * for each row. Focus, click and key events on a row are forwarded to listeners set on the
 * adapter. Binding a position past the list end sets only the row's tag. The tag holds the
 * position, so listeners can read it to know which question was chosen.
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

import java.util.List;

public class FeedbackQuestionAdapter extends RecyclerView.Adapter<FeedbackQuestionAdapter.ViewHolder> {

    private Context context;
    private List<String> lists;
    private TextView selectView = null;
    private View.OnClickListener mOnClickListener = null;
    private View.OnFocusChangeListener mOnFocusListener = null;
    private View.OnKeyListener mOnKeyListener = null;

    /**
     * The list is kept by reference, so the caller's later changes show once the adapter is
     * notified.
     */
    public FeedbackQuestionAdapter(Context context, List<String> lists) {
        super();
        this.context = context;
        this.lists = lists;
    }

    @Override
    public FeedbackQuestionAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.feedback_question_item, viewGroup, false);
        FeedbackQuestionAdapter.ViewHolder holder = new FeedbackQuestionAdapter.ViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(FeedbackQuestionAdapter.ViewHolder viewHolder, final int position) {
        viewHolder.itemView.setTag(position);
        if (position < lists.size()) {
            viewHolder.question.setText(lists.get(position));
            viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (mOnFocusListener != null) {
                        mOnFocusListener.onFocusChange(v, hasFocus);
                    }
                }
            });
            // The click wrapper reads the field at click time, so setOnClickListener also takes
            // effect on rows that are already bound.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(v);
                    }
                }
            });
            // The key wrapper is attached only if a key listener was set before this row was
            // bound. Set it before the adapter binds rows; rows bound earlier get no key
            // forwarding from this adapter.
            if (mOnKeyListener != null) {
                viewHolder.itemView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        return mOnKeyListener.onKey(v, keyCode, event);
                    }
                });
            }
        }
    }

    public void setOnClickListener(View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    public void setOnKeyListener(View.OnKeyListener mOnKeyListener) {
        this.mOnKeyListener = mOnKeyListener;
    }

    /**
     * Ids are positions, so they change whenever rows move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no row is bound.
        if (lists != null) {
            return lists.size();
        }
        return 0;
    }

    /**
     * Caches the single TextView so binding avoids a view lookup.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        TextView question;

        public ViewHolder(View itemView) {
            super(itemView);
            question = (TextView) itemView.findViewById(R.id.feedback_question_item_bg);

        }
    }


}
