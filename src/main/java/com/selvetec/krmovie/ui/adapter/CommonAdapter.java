/*
 * Lists ManageData rows in a RecyclerView and sends a tapped row to one of three screens, chosen
 * by the type given at construction. The heart icon toggles the row's favorite state both in
 * memory and in a SQLite table through SqliteQuery. Binding fills the text fields, loads the
 * thumbnail with Glide, picks the favo_on or favo icon from the item's favor flag, and always
 * hides the add-to-list icon. While the lock flag set through setLock is true, both click handlers
 * do nothing. Toggling a favorite rebinds every row so the icon follows the new flag.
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
import com.selvetec.krmovie.ui.ParsingChannelActivity;
import com.selvetec.krmovie.ui.ParsingPlaylistActivity;
import com.selvetec.krmovie.ui.VideoViewActivity;

import java.util.ArrayList;

public class CommonAdapter extends RecyclerView.Adapter<CommonAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<ManageData> mDataSet;
    /**
     * Picks the target of a row tap. 0 opens VideoViewActivity with the whole list, 1 opens
     * ParsingChannelActivity and 2 opens ParsingPlaylistActivity for the tapped item. Any other
     * value makes row taps do nothing.
     */
    private int mType;
    /**
     * While true, the row tap and the favorite tap both return at once without acting. It starts
     * false.
     */
    private boolean isLock = false;

    public void setLock(boolean lock) { isLock = lock; }
    public CommonAdapter(Context context, ArrayList dataSet, int type){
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
                    if (isLock) return;
                    if (mType == 0) {
                        Intent intent = new Intent(mContext, VideoViewActivity.class);
                        intent.putExtra("position", getAdapterPosition());
                        // The whole list goes into the Intent as a Serializable extra next to the
                        // index, so the video screen receives every row and the position to start
                        // from. This works only if every ManageData item is itself serializable.
                        intent.putExtra("list", mDataSet);
                        mContext.startActivity(intent);
                    } else if (mType == 1) {
                        Intent intent = new Intent(mContext, ParsingChannelActivity.class);
                        // For channel and playlist rows, the item's videoId field is the id sent
                        // under the "channel" key, together with its title.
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
            tvDate = view.findViewById(R.id.date);
            ivThumb = view.findViewById(R.id.thumb);
            tvHits = view.findViewById(R.id.tvHits);
            tvPlayTime = view.findViewById(R.id.tvPlayTime);
            tvAuthor = view.findViewById(R.id.tvAuthor);

            ivFavor = view.findViewById(R.id.ivFavor);
            ivFavor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isLock) return;
                    SqliteQuery sqliteQuery = new SqliteQuery(mContext, "ganseok5st.db");
                    // The flag is compared with the string "Y". Any other value, including "N",
                    // counts as not favorite, and a null flag would throw here.
                    if (mDataSet.get(getAdapterPosition()).getFavor().equals("Y")) {
                        mDataSet.get(getAdapterPosition()).setFavor("N");
                        // Unfavoriting flips the in-memory flag to "N" and deletes the database
                        // row by video id. No toast is shown.
                        sqliteQuery.favorDelete(mDataSet.get(getAdapterPosition()).getVideoId());
                    }
                    else {
                        mDataSet.get(getAdapterPosition()).setFavor("Y");
                        // Favoriting stores the id, thumbnail URL, title, date, hits, play time
                        // and author, which are the fields a row displays.
                        sqliteQuery.favorInsert(mDataSet.get(getAdapterPosition()).getVideoId(),
                                mDataSet.get(getAdapterPosition()).getThumbUrl(),
                                mDataSet.get(getAdapterPosition()).getTitle(),
                                mDataSet.get(getAdapterPosition()).getDate(),
                                mDataSet.get(getAdapterPosition()).getHits(),
                                mDataSet.get(getAdapterPosition()).getPlayTime(),
                                mDataSet.get(getAdapterPosition()).getAuthor());
                        Toast.makeText(mContext, "Stored in a library.", Toast.LENGTH_SHORT).show();
                    }
                    // Rebinding all rows makes onBindViewHolder redraw this row's heart from the
                    // flag just changed in memory. The database is not read back.
                    notifyDataSetChanged();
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
        // Hits, play time and author go straight into setText. If any getter returned an int,
        // setText would treat it as a string resource id instead of text.
        holder.getTvHits().setText(data.getHits());
        holder.getTvPlayTime().setText(data.getPlayTime());
        holder.getTvAuthor().setText(data.getAuthor());

        // Glide loads the thumbnail URL asynchronously into the recycled ImageView, replacing the
        // image the holder showed for its previous row.
        Glide.with(mContext).load(data.getThumbUrl()).into(holder.getIvThumb());

        if (data.getFavor().equals("Y"))
            holder.getIvFavor().setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.favo_on));
        else
            holder.getIvFavor().setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.favo));

        // The add-to-list icon is hidden on every bind. Its view is looked up, but no listener is
        // attached to it.
        holder.getIvAddList().setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }
}
