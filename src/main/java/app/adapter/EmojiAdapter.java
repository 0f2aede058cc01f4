/*
 * Shows the emoji strings of one category as text cells, reading the list once from
 * EmoUtils.getEmoList in the constructor. Each bound cell gets a click handler that reports its
 * position, the adapter's category and the emoji string to the listener given to
 * setOnItemClickListener. That listener must be set before cells are bound, since binding attaches
 * a handler only while one is present.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.utils.EmoUtils;

import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {
    private final List<String> emojis;
    private OnEmojiClickListener listener;
    private final int category;

    public EmojiAdapter(int category) {
        this.category = category;
        // The list is read only here; a null result is tolerated by getItemCount, which then
        // reports zero items.
        emojis = EmoUtils.getEmoList(category);
    }

    public static class EmojiViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView emojiText;

        public EmojiViewHolder(@NonNull View itemView) {
            super(itemView);
            emojiText = itemView.findViewById(R.id.emoji_item_emoji);
        }
    }

    public interface OnEmojiClickListener {
        void onEmojiClick(View view, int position, int category, String emoji);
    }

    @Override
    public int getItemCount() {
        return emojis != null ? emojis.size() : 0;
    }

    @Override
    public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_emoji_item, parent, false);
        return new EmojiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EmojiViewHolder holder, int position) {
        String emoji = emojis.get(position);
        // With no listener at bind time the cell gets no new handler, so a listener set later
        // reaches only cells bound after that.
        if (listener != null) {
            holder.itemView.setOnClickListener(new EmojiClickListener(position, category, emoji));
        }
        holder.emojiText.setText(emoji);
    }

    public class EmojiClickListener implements View.OnClickListener {
        private final int position;
        private final int category;
        private final String emoji;

        public EmojiClickListener(int position, int category, String emoji) {
            this.position = position;
            this.category = category;
            this.emoji = emoji;
        }

        @Override
        public void onClick(View v) {
            // Reads the adapter's listener field at click time, not at bind time, so a listener
            // replaced later receives the click.
            listener.onEmojiClick(v, position, category, emoji);
        }
    }

    public void setOnItemClickListener(OnEmojiClickListener listener) {
        this.listener = listener;
    }
}
