/*
 * Shows the emote images of one emote set, chosen by type, as RecyclerView rows. The constructor
 * loads that set's names in order and its name-to-image map from EmoUtils. Each row takes the name
 * at its position, looks up the image resource id and loads it with Glide. While a click listener
 * is set, tapping a row reports the position, set type, image id and name.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.utils.EmoUtils;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

public class EmoteReplayAdapter extends RecyclerView.Adapter<EmoteReplayAdapter.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView emoteView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            emoteView = itemView.findViewById(R.id.emote_item_replay);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View itemView, int position, int type, Integer emoteImageId, String emoteName);
    }

    public final Context context;
    public final int type;
    /**
     * Maps each emote name to the resource id that Glide loads.
     */
    public final Map<String, Integer> emoMap;
    /**
     * Gives the row order; getItemCount is its size.
     */
    public final List<String> emoList;
    public ItemClickListener itemClickListener;

    public EmoteReplayAdapter(final Context context, final int type) {
        this.type = type;
        emoMap = EmoUtils.getEmoMap(type);
        emoList = EmoUtils.getEmoList(type);
        this.context = context;
    }

    @NonNull
    @Override
    public EmoteReplayAdapter.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent,
                                                            final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_emote_replay, parent, false);
        return new EmoteReplayAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final EmoteReplayAdapter.ViewHolder holder,
                                 final int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return (emoList != null) ? emoList.size() : 0;
    }

    public void bindItem(final ViewHolder holder, final int position) {
        // Rows are bound only when the map and list hold the same number of entries. If they
        // differ, or if a name has no image id, the row's views are left as they were.
        if (emoMap.size() == emoList.size()) {
            String emoteName = emoList.get(position);
            Integer emoteImageId = emoMap.get(emoteName);
            if (emoteImageId != null) {
                if (itemClickListener != null) {
                    holder.itemView.setOnClickListener(new EmoteReplayAdapter.ClickHandler(
                            position, type, emoteImageId, emoteName));
                }
                ViewGroup.LayoutParams layoutParams = holder.emoteView.getLayoutParams();
                // Setting the same params back requests a new layout pass for the image view.
                holder.emoteView.setLayoutParams(layoutParams);
                // centerInside fits the whole image inside the view without cropping it.
                Glide.with(context)
                        .load(emoteImageId)
                        .centerInside()
                        .into(holder.emoteView);
            }
        }
    }

    public void setOnItemClickListener(final EmoteReplayAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Holds the values for one row, captured at bind time, so a click does not read the adapter's
     * data again.
     */
    public class ClickHandler implements View.OnClickListener {
        public final int position;
        public final int type;
        public final Integer emoteImageId;
        public final String emoteName;

        public ClickHandler(int position, int type, Integer emoteImageId, String emoteName) {
            this.position = position;
            this.type = type;
            this.emoteImageId = emoteImageId;
            this.emoteName = emoteName;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(v, position, type, emoteImageId, emoteName);
        }
    }
}
