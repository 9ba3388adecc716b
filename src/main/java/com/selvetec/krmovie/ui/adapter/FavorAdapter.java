/*
 * Lists favorite ManageData rows using the same main_row_item layout and binding as CommonAdapter:
 * text fields, a Glide thumbnail, a heart icon chosen from the flag, and a hidden add-to-list
 * icon. Tapping a row always opens VideoViewActivity with the whole list and the tapped index,
 * whatever the type. Tapping the heart always unfavorites: it sets the item's flag to "N" and
 * deletes its database entry. Only when the type is 1 does it also remove the row from the list,
 * refresh the view and show a toast. The list reference from the constructor is shared, so
 * removals change the caller's list too.
 */
package com.selvetec.krmovie.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selvetec.krmovie.R;
import com.selvetec.krmovie.entity.ManageData;
import com.selvetec.krmovie.support.SqliteQuery;
import com.selvetec.krmovie.ui.VideoViewActivity;

import java.util.ArrayList;

public class FavorAdapter extends RecyclerView.Adapter<FavorAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<ManageData> mDataSet;
    /**
     * Only the heart handler checks this value, and only against 1. Row taps ignore it.
     */
    private int mType;

    public FavorAdapter(Context context, ArrayList dataSet, int type){
        this.mContext = context;
        this.mDataSet = dataSet;
        this.mType = type;
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitle;
        private final TextView tvDate;
        private final ImageView ivThumb;
        private final TextView tvHits;
        private final TextView tvPlayTime;
        private final ImageView ivFavor;
        private final ImageView ivAddList;
        private final TextView tvAuthor;

        public ViewHolder(View view){
            super(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, VideoViewActivity.class);
                    intent.putExtra("position", getAdapterPosition());
                    // The full list is sent as a Serializable extra together with the index, so
                    // the video screen can start at the tapped row. Every ManageData item must be
                    // serializable for this to work.
                    intent.putExtra("list", mDataSet);
                    mContext.startActivity(intent);
                }
            });
            tvTitle = view.findViewById(R.id.title);
            tvDate = view.findViewById(R.id.date);
            ivThumb = view.findViewById(R.id.thumb);
            tvHits = view.findViewById(R.id.tvHits);
            tvPlayTime = view.findViewById(R.id.tvPlayTime);
            tvAuthor = view.findViewById(R.id.tvAuthor);
            ivFavor = view.findViewById(R.id.ivFavor);
            ivFavor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SqliteQuery sqliteQuery = new SqliteQuery(mContext, "ganseok5st.db");
                    // The flag is cleared and the database row deleted before the type check, so
                    // both happen for every type.
                    mDataSet.get(getAdapterPosition()).setFavor("N");
                    sqliteQuery.favorDelete(mDataSet.get(getAdapterPosition()).getVideoId());

                    if (mType == 1) {
                        // The position is read again here, before the item is removed, so it still
                        // points at the tapped row. notifyDataSetChanged then redraws all rows.
                        // Example: in a list of 3, tapping the heart on index 1 leaves 2 rows, and
                        // the old index 2 row moves to index 1.
                        mDataSet.remove(getAdapterPosition());
                        notifyDataSetChanged();
                        Toast.makeText(mContext, "Deleted from library.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ivAddList = view.findViewById(R.id.ivAddList);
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
        public ImageView getIvFavor() {
            return ivFavor;
        }
        public TextView getTvHits() {
            return tvHits;
        }
        public TextView getTvPlayTime() { return tvPlayTime; }
        public ImageView getIvAddList() {
            return ivAddList;
        }
        public TextView getTvAuthor() { return tvAuthor; }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ManageData data = mDataSet.get(position);

        holder.getTvTitle().setText(data.getTitle());
        holder.getTvDate().setText(data.getDate());
        holder.getTvHits().setText(data.getHits());
        holder.getTvPlayTime().setText(data.getPlayTime());
        holder.getTvAuthor().setText(data.getAuthor());

        Glide.with(mContext).load(data.getThumbUrl()).into(holder.getIvThumb());
        // The icon follows the flag, so a row whose flag was cleared shows favo the next time it
        // is bound.
        if (data.getFavor().equals("Y"))
            holder.getIvFavor().setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.favo_on));
        else
            holder.getIvFavor().setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.favo));

        holder.getIvAddList().setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }
}
