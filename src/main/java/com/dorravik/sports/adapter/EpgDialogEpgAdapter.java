/*
 * Abstract RecyclerView adapter base typed on the generic view holder.
 */
package com.dorravik.sports.adapter;

import android.support.v7.widget.RecyclerView;

public abstract class EpgDialogEpgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
