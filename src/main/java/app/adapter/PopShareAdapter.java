/*
 * Shows share targets in a popup, each with a circular photo and a name, and reports which target
 * was tapped. The adapter owns its list: setItems copies the given items into it and redraws all
 * rows. Each bind loads the photo with Glide or shows a default background, sets the name, and
 * attaches a handler with the row's id, name and photo when a listener is registered. Long-click
 * support is declared but stores nothing.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.bean.PopShareBean;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class PopShareAdapter extends RecyclerView.Adapter<PopShareAdapter.ViewHolder> {
    /**
     * Created here and final, so it is never null; setItems copies elements in, so later changes
     * to the caller's list do not reach the adapter.
     */
    public final List<PopShareBean> items = new ArrayList<>();
    public final Context context;
    /**
     * Built once as a circle crop and applied to every photo load.
     */
    public final RequestOptions glideOptions;
    public OnItemClickListener itemClickListener;

    public PopShareAdapter(Context context) {
        this.context = context;
        glideOptions = RequestOptions.circleCropTransform();
    }
    /**
     * Null is ignored; otherwise the old rows are dropped, the new ones copied in, and every row
     * redrawn.
     */
    public void setItems(List items) {
        if(items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pop_share, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(ViewHolder holder, int position) {
        // Listener values are read at the holder's binding adapter position; photo and name use
        // the position argument.
        int mPosition = holder.getBindingAdapterPosition();
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new PopShareItemListener(position,
                    items.get(mPosition).getClassId(),
                    items.get(mPosition).getClassName(),
                    items.get(mPosition).getPhoto()));
        }
        if(!TextUtils.isEmpty(items.get(position).getPhoto())) {
            Glide.with(context)
                    .load(items.get(position).getPhoto())
                    .apply(glideOptions)
                    .into(ViewHolder.getPhotoView(holder));
        }else {
            // Clearing first cancels any Glide load still pending for this reused view, so an
            // older photo cannot arrive after the default; the default is set as the background,
            // not the image.
            Glide.with(context).clear(ViewHolder.getPhotoView(holder));
            ViewHolder.getPhotoView(holder).setBackgroundResource(R.mipmap.head_defalts);
        }
        ViewHolder.getNameView(holder).setText(items.get(position).getClassName());
    }

    /**
     * Returning the position as the view type gives each row its own type, so RecyclerView hands a
     * pooled holder only to the position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return  items != null ? items.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView photoView;
        public final TextView nameView;

        public ViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.head_item_share_pop);
            nameView = itemView.findViewById(R.id.name_item_share_pop);
        }

        public static ImageView getPhotoView(ViewHolder holder) {
            return holder.photoView;
        }

        public static TextView getNameView(ViewHolder holder) {
            return holder.nameView;
        }
    }

    /**
     *  点击事件接口
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, String itemId, String name, String photo);
    }

    /**
     *  条目长点击事件接口
     */
    public interface OnItemLongClickListener {
    }

    /**
     * 为了外部调用setOnItemClickListener()方法传递监听器
     * @param listener OnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 长点击监听器不会被保存
     * @param listener OnItemLongClickListener
     */
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
    }
    /**
     * Created for clicks in bindItem; it keeps the row's id, name and photo URL as they were at
     * bind time.
     */
    public class PopShareItemListener implements View.OnClickListener, View.OnLongClickListener {
        public final int position;
        public final String classId;
        public final String className;
        public final String photoUrl;

        public PopShareItemListener(int position, String classId, String className, String photo) {
            this.position = position;
            this.classId = classId;
            this.className = className;
            this.photoUrl = photo;
        }

        @Override
        public void onClick(View v) {
            // The adapter's current listener is fetched when the click happens.
            getItemClickListener(PopShareAdapter.this).onItemClick(v, position, classId, className, photoUrl);
        }

        @Override
        public boolean onLongClick(View v) {
            // no long-click listener is ever stored
            getItemLongClickListener(PopShareAdapter.this);
            throw new NullPointerException();
        }
    }
    public static OnItemClickListener getItemClickListener(PopShareAdapter adapter) {
        return adapter.itemClickListener;
    }
    /**
     * Always returns null, matching setOnItemLongClickListener, which keeps nothing.
     */
    public static OnItemLongClickListener getItemLongClickListener(PopShareAdapter adapter) {
        return null;
    }
}
