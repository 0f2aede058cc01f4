/*
 * Lists search-find entries as rows of content text and a formatted number, backed by
 * SearchFindBean items. A caller-supplied OnFindClickListener receives the row position and the
 * item id when a row is tapped. setData replaces the contents and redraws every row.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.bean.SearchFindBean;
import cn.obleno.android.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索发现适配器Adapter
 */
public class SearchFindAdapter extends RecyclerView.Adapter {

    /**
     * Public and not final, so it can be replaced from outside; getItemCount returns 0 if it is
     * null. Elements are cast to SearchFindBean when bound.
     */
    public List  items;
    /**
     * Keeps only the most recently created holder; each onCreateViewHolder call overwrites it.
     */
    public SearchFindHolder holder;

    public SearchFindAdapter(List data) {
        if (data != null) {
            items = data;
        } else {
            items = new ArrayList<>();
        }
    }

    public void setData(List list) {
        if (list != null) {
            // Copying before clear means that passing the adapter's own list refills it with the
            // same entries.
            List copy = new ArrayList<>(list);
            items.clear();
            items.addAll(copy);
            notifyDataSetChanged();
        }
    }

    public interface OnFindClickListener {
        void onFindClick(int position, String findId);
    }

    public OnFindClickListener listener;

    /**
     * Stores the position and id when the row binds, and onClick forwards them to the adapter's
     * current listener.
     */
    public class FindItemClickListener implements View.OnClickListener {
        public int position;

        public String findId;

        public FindItemClickListener(int position, String findId) {
            super();
            this.position = position;
            this.findId = findId;
        }

        @Override
        public void onClick(View v) {
            listener.onFindClick(position,findId);
        }
    }

    @NonNull
    @Override
    public SearchFindHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_find, parent, false);
        holder = new SearchFindHolder(view);
        return holder;
    }

    public static class SearchFindHolder extends RecyclerView.ViewHolder {

        public TextView content;   //内容
        public TextView number;    //数量

        public SearchFindHolder(View view) {
            super(view);
            content = view.findViewById(R.id.content_search_find);
            number = view.findViewById(R.id.number_search_find);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder0, int position) {
        SearchFindHolder holder = (SearchFindHolder) holder0;
        // Position and id are fixed into the click handler at bind time, so a click reports the
        // row as it was when bound.
        // Rows bound while no listener is set get no click handler. Set the listener before the
        // list is shown.
        if (listener != null) {
            holder.itemView.setOnClickListener(new FindItemClickListener(position, ((SearchFindBean) items.get(position)).getId()));
        }
        holder.content.setText(((SearchFindBean) items.get(position)).getContent());
        // The number is shown as the text returned by NumberUtils.getTenThousandOfANumber.
        holder.number.setText(NumberUtils.getTenThousandOfANumber(((SearchFindBean) items.get(position)).getNumber()));
    }

    public void setOnFindClickListener(OnFindClickListener listener) {
        this.listener = listener;
    }
}
