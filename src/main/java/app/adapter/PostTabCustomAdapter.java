/*
 * RecyclerView adapter that shows a row of selectable post tabs from PostTabCustomBean items. Each
 * bind colours a checked tab's title and tag white on the pressed background and an unchecked tab
 * grey on the normal background, then sets the title. When a listener is set, each bind also
 * installs a click handler that reports the tab's position, title and checked flag. The
 * constructor keeps the caller's list itself, so addItems and replaceItems also change that list;
 * both refresh the whole row.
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
import cn.obleno.android.bean.PostTabCustomBean;

import java.util.ArrayList;
import java.util.List;

public class PostTabCustomAdapter extends RecyclerView.Adapter<PostTabCustomAdapter.CustomTabViewHolder> {

    public final List<PostTabCustomBean> items;

    public CustomTabSelectedListener listener;


    /**
     * A null argument becomes a new empty list, so items is never null afterwards; otherwise the
     * caller's list is stored without copying.
     */
    public PostTabCustomAdapter(List<PostTabCustomBean> list) {

        if (list == null) {

            this.items = new ArrayList<>();
            return;
        }

        this.items = list;
    }

    public static CustomTabSelectedListener getListener(PostTabCustomAdapter customTabPostAdapter) {
        return customTabPostAdapter.listener;
    }

    /**
     * The click handler captures the title and checked flag at bind time, so a later change to the
     * bean is reported only after the row is bound again.
     */
    public void bindTabView(CustomTabViewHolder viewHolder, int i) {
        int adapterPosition = viewHolder.getBindingAdapterPosition();
        // With no listener no handler is installed, and a holder that got one in an earlier bind
        // keeps it.
        if (this.listener != null) {
            viewHolder.itemView.setOnClickListener(new CustomTabClickHandler(i, this.items.get(adapterPosition).getTitle(), this.items.get(adapterPosition).isChecked()));
        }

        if (this.items.get(i).isChecked()) {

            CustomTabViewHolder.getTitleView(viewHolder).setTextColor(Color.parseColor("#FFFFFF"));

            CustomTabViewHolder.getTagView(viewHolder).setTextColor(Color.parseColor("#FFFFFF"));

            CustomTabViewHolder.getContainer(viewHolder).setBackgroundResource(R.drawable.post_tab_pressed);

        } else {

            CustomTabViewHolder.getTitleView(viewHolder).setTextColor(Color.parseColor("#6F6F6F"));

            CustomTabViewHolder.getTagView(viewHolder).setTextColor(Color.parseColor("#6F6F6F"));

            CustomTabViewHolder.getContainer(viewHolder).setBackgroundResource(R.drawable.post_tab_normal);

        }


        CustomTabViewHolder.getTitleView(viewHolder).setText(this.items.get(i).getTitle());


    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Returning the position as the view type gives every position its own type, so RecyclerView
     * reuses a holder only for the same position.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }

    @Override
    public void onBindViewHolder(CustomTabViewHolder viewHolder, int i) {
        bindTabView(viewHolder, i);
    }

    /**
     * Null is ignored; any append triggers a full notifyDataSetChanged rather than a range insert.
     */
    public void addItems(List<PostTabCustomBean> list) {
        if (list != null) {
            this.items.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public CustomTabViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tab_post, viewGroup, false);

        return new CustomTabViewHolder(inflate);
    }

    /**
     * Copying first matters when the argument is items itself: without the copy, clear would empty
     * the source and addAll would add nothing.
     */
    public void replaceItems(List<PostTabCustomBean> list) {

        if (list != null) {
            List<PostTabCustomBean> copy = new ArrayList<>(list);
            this.items.clear();
            this.items.addAll(copy);
            notifyDataSetChanged();
        }

    }

    /**
     * Existing click handlers read the listener when clicked, so a replacement applies to them at
     * once; rows bound while no listener was set get a handler only when rebound.
     */
    public void setOnTabCustomItemClickListener(CustomTabSelectedListener customTabListener) {
        this.listener = customTabListener;
    }

    public interface CustomTabSelectedListener {
        void onCustomTabSelected(View view, int position, String title, boolean checked);
    }

    public static class CustomTabViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout container;

        public final AppCompatTextView titleView;

        public final AppCompatTextView tagView;

        public CustomTabViewHolder(View v) {
            super(v);


            container = v.findViewById(R.id.ll_tab_post);
            titleView = v.findViewById(R.id.text_tab_post);
            tagView = v.findViewById(R.id.tag_tab_post);


        }

        public static AppCompatTextView getTitleView(PostTabCustomAdapter.CustomTabViewHolder r) {
            return r.titleView;
        }

        public static AppCompatTextView getTagView(PostTabCustomAdapter.CustomTabViewHolder r) {
            return r.tagView;
        }

        public static LinearLayout getContainer(PostTabCustomAdapter.CustomTabViewHolder r) {
            return r.container;
        }
    }

    /**
     * Holds the values captured at bind time and forwards them, with the clicked view, to whatever
     * listener the adapter holds when the click happens.
     */
    public class CustomTabClickHandler implements View.OnClickListener {
        public final int position;
        public final String title;
        public final boolean checked;

        @Override
        public void onClick(View v) {
            PostTabCustomAdapter.getListener(PostTabCustomAdapter.this).onCustomTabSelected(v, this.position, this.title, this.checked);
        }

        public CustomTabClickHandler(int i, String title, boolean checked) {
            this.position = i;
            this.title = title;
            this.checked = checked;
        }


    }

}
