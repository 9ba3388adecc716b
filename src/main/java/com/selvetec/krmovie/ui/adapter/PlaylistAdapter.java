/*
 * Lists ManageData rows in a RecyclerView using playlist_row_item and sends a tapped row to a
 * screen chosen by the type passed to the constructor. It routes the same three ways as
 * CommonAdapter: 0 goes to VideoViewActivity with the whole list and the index, 1 to
 * ParsingChannelActivity and 2 to ParsingPlaylistActivity, each with the item's id and title. Rows
 * show a title, a second text line, a hit count and a Glide-loaded thumbnail, with no favorite
 * control. Row taps are skipped while the lock flag is true.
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

import com.bumptech.glide.Glide;
import com.selvetec.krmovie.R;
import com.selvetec.krmovie.entity.ManageData;
import com.selvetec.krmovie.ui.ParsingChannelActivity;
import com.selvetec.krmovie.ui.ParsingPlaylistActivity;
import com.selvetec.krmovie.ui.VideoViewActivity;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<ManageData> mDataSet;
    /**
     * Any type other than 0, 1 or 2 leaves row taps without effect.
     */
    private int mType;
    private boolean isLock = false;

    public PlaylistAdapter(Context context, ArrayList dataSet, int type){
        this.mContext = context;
        this.mDataSet = dataSet;
        this.mType = type;
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitle;
        private final TextView tvDate;
        private final ImageView ivThumb;
        private final TextView tvHits;

        public ViewHolder(View view){
            super(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isLock) return;
                    if (mType == 0) {
                        Intent intent = new Intent(mContext, VideoViewActivity.class);
                        intent.putExtra("position", getAdapterPosition());
                        // The list travels as a Serializable extra beside the tapped index, so its
                        // ManageData items must be serializable.
                        intent.putExtra("list", mDataSet);
                        mContext.startActivity(intent);
                    } else if (mType == 1) {
                        Intent intent = new Intent(mContext, ParsingChannelActivity.class);
                        // The item's videoId is passed under the "channel" key for both channel
                        // and playlist rows.
                        intent.putExtra("channel", mDataSet.get(getAdapterPosition()).getVideoId());
                        intent.putExtra("title", mDataSet.get(getAdapterPosition()).getTitle());
                        mContext.startActivity(intent);
                    } else if (mType == 2) {
                        Intent intent = new Intent(mContext, ParsingPlaylistActivity.class);
                        intent.putExtra("channel", mDataSet.get(getAdapterPosition()).getVideoId());
                        intent.putExtra("title", mDataSet.get(getAdapterPosition()).getTitle());
                        mContext.startActivity(intent);
                    }
                }
            });
            tvTitle = view.findViewById(R.id.title);
            // This layout's date view has the id tvDate, not the date id used in main_row_item. If
            // the layout lacks it, findViewById returns null and binding fails.
            tvDate = view.findViewById(R.id.tvDate);
            ivThumb = view.findViewById(R.id.thumb);
            tvHits = view.findViewById(R.id.tvHits);
        }

        public TextView getTvTitle() {
            return tvTitle;
        }
        public TextView getTvDate() {
            return tvDate;
        }
        public ImageView getIvThumb() {
            return ivThumb;
        }
        public TextView getTvHits() {
            return tvHits;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ManageData data = mDataSet.get(position);

        holder.getTvTitle().setText(data.getTitle());
        // The view found as tvDate receives the item's author text, and the item's date is not
        // shown in this row.
        holder.getTvDate().setText(data.getAuthor());
        holder.getTvHits().setText(data.getHits());

        // Glide loads the thumbnail URL asynchronously into the recycled ImageView, replacing the
        // image left from the holder's previous row.
        Glide.with(mContext).load(data.getThumbUrl()).into(holder.getIvThumb());
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }
}
