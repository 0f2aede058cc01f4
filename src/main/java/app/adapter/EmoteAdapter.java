/*
 * Shows the emote images of one category: the constructor loads an ordered list of keys and a
 * key-to-resource-id map from EmoUtils, and each cell looks up its key in the map and loads that
 * drawable with Glide. Clicking a bound cell reports position, category, resource id and key to
 * the listener set through setOnItemClickListener. A cell is drawn only when the map and list have
 * the same size and its key has an id in the map.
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

public class EmoteAdapter extends RecyclerView.Adapter<EmoteAdapter.EmoteViewHolder> {
    private final List<String> emoList;
    private final Map<String, Integer> emoMap;
    private OnEmoteClickListener listener;
    private final int category;
    private final Context context;

    public EmoteAdapter(Context context, int category) {
        this.category = category;
        // Both collections come from the same category: the position indexes the list, and the map
        // turns that list entry into a drawable resource id.
        emoMap = EmoUtils.getEmoMap(category);
        emoList = EmoUtils.getEmoList(category);
        this.context = context;
    }

    public static class EmoteViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView emoteImage;

        public EmoteViewHolder(@NonNull View itemView) {
            super(itemView);
            emoteImage = itemView.findViewById(R.id.emote_item_emote);
        }
    }

    public interface OnEmoteClickListener {
        void onEmoteClick(View view, int position, int category, Integer id, String emo);
    }

    @Override
    public int getItemCount() {
        // The count follows the list alone; the map is consulted only while binding.
        return emoList != null ? emoList.size() : 0;
    }

    @Override
    public EmoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_emote_item, parent, false);
        return new EmoteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EmoteViewHolder holder, int position) {
        // If the sizes differ no cell is bound at all, e.g. a 20-key list with a 19-entry map
        // leaves every cell showing whatever it held before.
        if (emoMap.size() == emoList.size()) {
            String key = emoList.get(position);
            Integer resource = emoMap.get(key);
            if (resource != null) {
                if (listener != null) {
                    holder.itemView.setOnClickListener(new EmoteClickListener(position, category, resource, key));
                }
                ViewGroup.LayoutParams layoutParams = holder.emoteImage.getLayoutParams();
                holder.emoteImage.setLayoutParams(layoutParams);
                // Glide.with(context) ties the request to that context; centerInside shrinks an
                // image larger than the view to fit without cropping.
                Glide.with(context)
                        .load(resource)
                        .centerInside()
                        .into(holder.emoteImage);
            }
        }
    }

    public class EmoteClickListener implements View.OnClickListener {
        private final int position;
        private final int category;
        private final Integer resId;
        private final String emote;

        public EmoteClickListener(int position, int category, Integer resId, String emote) {
            this.position = position;
            this.category = category;
            this.resId = resId;
            this.emote = emote;
        }

        @Override
        public void onClick(View v) {
            // The resource id and key were captured at bind time, while the listener is read when
            // the click happens.
            listener.onEmoteClick(v, position, category, resId, emote);
        }
    }

    public void setOnItemClickListener(OnEmoteClickListener listener) {
        this.listener = listener;
    }
}
