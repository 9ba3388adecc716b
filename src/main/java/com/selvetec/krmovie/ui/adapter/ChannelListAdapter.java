/*
 * Shows a list of ChannelListData rows in a RecyclerView and opens PlaylistInChannelActivity when
 * a row is tapped. The adapter keeps the context and list given to its constructor.
 * onCreateViewHolder inflates one channel_list_row_item per holder, and onBindViewHolder fills
 * that holder's title, subtitle and thumbnail from the item at the bound position. The click
 * listener is attached once per holder, so it reads the row position when the tap happens, not
 * when the row is bound.
 */
package com.selvetec.krmovie.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetec.krmovie.R;
import com.selvetec.krmovie.entity.ChannelListData;
import com.selvetec.krmovie.support.CLog;
import com.selvetec.krmovie.ui.PlaylistInChannelActivity;

import java.util.ArrayList;

public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<ChannelListData> mDataSet;

    /**
     * The raw ArrayList reference is kept as is, not copied, so later changes the caller makes to
     * it show up here only after the adapter is notified. Its items must be ChannelListData, or
     * binding fails with a cast error.
     */
    public ChannelListAdapter(Context context, ArrayList dataSet){
        this.mContext = context;
        this.mDataSet = dataSet;
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitle;
        private final TextView tvSubtitle;
        private final ImageView ivThumb;

        public ViewHolder(View view){
            super(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CLog.d("JEH", "ChannelListAdapter onclick");
                    Intent intent = new Intent(mContext, PlaylistInChannelActivity.class);
                    // getAdapterPosition is read at tap time, so a recycled holder sends the index
                    // of the row it currently shows. Only this index travels, under the extra key
                    // "position"; the item itself is not passed.
                    intent.putExtra("position", getAdapterPosition());
                    mContext.startActivity(intent);
                }
            });
            tvTitle = view.findViewById(R.id.title);
            tvSubtitle = view.findViewById(R.id.subtitle);
            ivThumb = view.findViewById(R.id.thumb);
        }

        public TextView getTvTitle() {
            return tvTitle;
        }

        public TextView getTvSubtitle() {
            return tvSubtitle;
        }

        public ImageView getIvThumb() {
            return ivThumb;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CLog.d("Element " + position + " set.");
        ChannelListData data = mDataSet.get(position);

        holder.getTvTitle().setText(data.getTitle());
        holder.getTvSubtitle().setText(data.getSubtitle());
        // The image is applied as a background from a resource id, so getImage must return a
        // drawable resource id, not a URL.
        holder.getIvThumb().setBackgroundResource(data.getImage());
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }
}
