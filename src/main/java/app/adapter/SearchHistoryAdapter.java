/*
 * Shows search-history keywords as rows, each with the keyword text and a delete icon, backed by a
 * list of strings. Both views of a row report taps to one OnHistoryClickListener, which gets the
 * tapped view, the position and the keyword, and must tell a delete tap from a keyword tap by the
 * view. setData and removeAt replace the list contents, clear empties it, and each sends a
 * RecyclerView notification.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史Adapter
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter {

    /**
     * Elements are cast to String for the click handlers and to CharSequence for display, so each
     * must be a String.
     */
    public List items;
    public OnHistoryClickListener listener;
    /**
     * Keeps only the holder created last.
     */
    public SearchHistoryHolder holder;

    public SearchHistoryAdapter(List items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
    }

    public void setData(List list) {
        if (list != null) {
            // Copying first keeps the entries when the adapter's own list is passed in.
            List copy = new ArrayList<>(list);
            items.clear();
            items.addAll(copy);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list and redraws, after which getItemCount returns 0.
     */
    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public interface OnHistoryClickListener {
        void onHistoryClick(View view, int position, String content);
    }

    public class HistoryItemClickListener implements View.OnClickListener {
        public int position;
        public String keyword;
        public View anchor;

        public HistoryItemClickListener(View anchor, int position, String keyword) {
            super();
            this.position = position;
            this.keyword = keyword;
            this.anchor = anchor;
        }

        @Override
        public void onClick(View v) {
            listener.onHistoryClick(v, position, keyword);
        }
    }

    @NonNull
    @Override
    public SearchHistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, parent, false);
        holder = new SearchHistoryHolder(view);
        return holder;
    }

    /**
     * list is taken as the complete new contents, already without the removed entry. The row at
     * position is then notified as removed, and the rows from position onward are marked changed
     * so they rebind with new positions.
     */
    public void removeAt(List list, int position) {
        if (list != null) {
            List copy = new ArrayList<>(list);
            items.clear();
            items.addAll(copy);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, items.size());
        }
    }

    public static class SearchHistoryHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView content;   //内容
        public AppCompatImageView delete;    //删除


        public SearchHistoryHolder(View view) {
            super(view);
            content = view.findViewById(R.id.content_search_history);
            delete = view.findViewById(R.id.del_search_history);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder0, int position) {
        SearchHistoryHolder holder = (SearchHistoryHolder) holder0;
        // The click handlers take both position and keyword from getBindingAdapterPosition, while
        // the displayed text uses the position argument.
        int position0 = holder0.getBindingAdapterPosition();
        if (listener != null) {
            // onClick reports the view actually tapped, so the listener gets either the delete
            // icon or the content text for the same position and keyword.
            holder.delete.setOnClickListener(new HistoryItemClickListener(holder.delete, position0, (String) items.get(position0)));
            holder.content.setOnClickListener(new HistoryItemClickListener(holder.delete, position0, (String) items.get(position0)));
        }
        holder.content.setText((CharSequence) items.get(position));
    }

    public void setOnHistoryClickListener(OnHistoryClickListener listener) {
        this.listener = listener;
    }
}
