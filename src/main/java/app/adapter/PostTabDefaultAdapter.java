/*
 * RecyclerView adapter for the row of default post tabs, built from PostTabDefaultBean items and
 * using the same item layout as the custom tab row. Binding sets white text on the pressed
 * background for a checked item and grey text on the normal background otherwise, then writes the
 * title. When a listener is registered, binding also attaches a click handler carrying the tab's
 * position, title and checked flag. The caller's list is stored as is, so appending or replacing
 * through the adapter also alters that list, and each change redraws every row.
 */
package app.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.bean.PostTabDefaultBean;

import java.util.ArrayList;
import java.util.List;

public class PostTabDefaultAdapter extends RecyclerView.Adapter<PostTabDefaultAdapter.DefaultTabViewHolder> {
    public final List<PostTabDefaultBean> items;

    public DefaultTabSelectedListener listener;


    /**
     * A null list is swapped for a fresh empty one, so later calls never meet a null items field;
     * a non-null list is kept without a copy.
     */
    public PostTabDefaultAdapter(List<PostTabDefaultBean> list) {

        if (list == null) {

            this.items = new ArrayList<>();
            return;
        }

        this.items = list;
    }

    public static DefaultTabSelectedListener getListener(PostTabDefaultAdapter defaultTabPostAdapter) {
        return defaultTabPostAdapter.listener;
    }

    /**
     * Title and checked state are read when the row is bound and frozen into the handler, so
     * clicks report the values from the most recent bind, not the bean's current state.
     */
    public void bindTabView(DefaultTabViewHolder viewHolder, int i) {
        int adapterPosition = viewHolder.getBindingAdapterPosition();
        // No handler is attached while the listener is null, though a holder bound earlier with a
        // listener keeps its old handler.
        if (this.listener != null) {
            viewHolder.itemView.setOnClickListener(new DefaultTabClickHandler(i, this.items.get(adapterPosition).getTitle(), this.items.get(adapterPosition).isChecked()));
        }
        if (this.items.get(i).isChecked()) {
            DefaultTabViewHolder.getTitleView(viewHolder).setTextColor(Color.parseColor("#FFFFFF"));
            DefaultTabViewHolder.getTagView(viewHolder).setTextColor(Color.parseColor("#FFFFFF"));
            DefaultTabViewHolder.getContainer(viewHolder).setBackgroundResource(R.drawable.post_tab_pressed);

        } else {
            DefaultTabViewHolder.getTitleView(viewHolder).setTextColor(Color.parseColor("#6F6F6F"));
            DefaultTabViewHolder.getTagView(viewHolder).setTextColor(Color.parseColor("#6F6F6F"));
            DefaultTabViewHolder.getContainer(viewHolder).setBackgroundResource(R.drawable.post_tab_normal);

        }
        DefaultTabViewHolder.getTitleView(viewHolder).setText(this.items.get(i).getTitle());
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Every position gets a distinct view type, so a holder is never recycled into a different
     * position.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }

    @Override
    public void onBindViewHolder(DefaultTabViewHolder viewHolder, int i) {
        bindTabView(viewHolder, i);
    }

    /**
     * A null list changes nothing; otherwise the new items are appended and the whole list is
     * redrawn.
     */
    public void addItems(List<PostTabDefaultBean> list) {
        if (list != null) {
            this.items.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public DefaultTabViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tab_post, viewGroup, false);
        return new DefaultTabViewHolder(inflate);
    }

    /**
     * The copy protects against being passed the adapter's own list: clearing items first would
     * otherwise leave nothing to add back.
     */
    public void replaceItems(List<PostTabDefaultBean> list) {
        if (list != null) {
            List<PostTabDefaultBean> copy = new ArrayList<>(list);
            this.items.clear();
            this.items.addAll(copy);
            notifyDataSetChanged();
        }
    }

    /**
     * Handlers look the listener up at click time, so setting a new one affects rows already bound
     * with a handler; rows bound without one need a rebind.
     */
    public void setOnTabDefaultItemClickListener(DefaultTabSelectedListener defaultTabListener) {
        this.listener = defaultTabListener;
    }

    public interface DefaultTabSelectedListener {
        void onTabSelected(View view, int position, String title, boolean checked);
    }

    public static class DefaultTabViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout container;

        public final AppCompatTextView titleView;

        public final AppCompatTextView tagView;

        public DefaultTabViewHolder(View v) {
            super(v);

            container = v.findViewById(R.id.ll_tab_post);
            titleView = v.findViewById(R.id.text_tab_post);
            tagView = v.findViewById(R.id.tag_tab_post);


        }

        public static AppCompatTextView getTitleView(PostTabDefaultAdapter.DefaultTabViewHolder r) {
            return r.titleView;
        }

        public static AppCompatTextView getTagView(PostTabDefaultAdapter.DefaultTabViewHolder r) {
            return r.tagView;
        }

        public static LinearLayout getContainer(PostTabDefaultAdapter.DefaultTabViewHolder r) {
            return r.container;
        }
    }


    /**
     * Stores the bind-time position, title and checked flag and hands them to the adapter's
     * current listener on click.
     */
    public class DefaultTabClickHandler implements View.OnClickListener {
        public final int position;
        public final String title;
        public final boolean checked;

        public DefaultTabClickHandler(int i, String title, boolean checked) {
            this.position = i;
            this.title = title;
            this.checked = checked;

        }

        @Override
        public void onClick(View v) {
            PostTabDefaultAdapter.getListener(PostTabDefaultAdapter.this).onTabSelected(v, this.position, this.title, this.checked);

        }
    }
}
