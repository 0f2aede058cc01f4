/*
 * Shows a selectable list of ReplayRemindBean users as RecyclerView rows. Each row has a
 * circle-cropped avatar loaded by Glide, a name, and two icons of which exactly one is visible
 * according to isCheck. bindItem fills each row and, when a listener is registered, attaches an
 * ItemClickHandler that reports the row's position, id and selection state as they were at bind
 * time. Nothing here flips the selection; a new state reaches the screen only when a caller passes
 * changed items to updateItemAt or replaceItems. getItemViewType returns the position, so every
 * row has its own view type.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.bean.ReplayRemindBean;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒回复的用户选择列表适配器
 */
public class ReplayRemindAdapter extends RecyclerView.Adapter {

    /**
     * Final, so every update changes this one list instance, which may be the list the caller
     * passed in.
     */
    public final List items;
    public final Context context;
    /**
     * One circle-crop option object, created in the constructor and shared by every avatar load.
     */
    public final RequestOptions requestOptions;
    public ReplayRemindAdapter.OnItemClickListener itemClickListener;

    //创建构造函数
    public ReplayRemindAdapter(Context context, List data) {
        if (data != null) {
            items = data;
        } else {
            items = new ArrayList();
        }
        this.context = context;
        //圆形裁剪
        requestOptions = RequestOptions.circleCropTransform();
    }

    public void bindItem(final ReplayRemindAdapter.ReplayViewHolder holder, final int position) {
        // The id and isCheck given to the handler come from getBindingAdapterPosition, while the
        // handler's position and all displayed values come from the position argument.
        final int itemPosition = holder.getBindingAdapterPosition();
        //添加点击事件
        if (this.itemClickListener != null) {
           //点击条目
            holder.itemView.setOnClickListener(new ReplayRemindAdapter.ItemClickHandler(position, ((ReplayRemindBean) this.items.get(itemPosition)).getId(),((ReplayRemindBean) this.items.get(itemPosition)).isCheck() ));

        }
        // 设置头像
        if (!TextUtils.isEmpty(((ReplayRemindBean) this.items.get(position)).getHeadUrl()))
            //圆形头像
            Glide.with(context).load(((ReplayRemindBean) this.items.get(position)).getHeadUrl()).apply(requestOptions).into(ReplayRemindAdapter.ReplayViewHolder.getHeadImage(holder));
        else {
            // Clearing cancels any pending load, so a recycled view cannot later receive an
            // earlier row's avatar.
            Glide.with(context).clear(ReplayRemindAdapter.ReplayViewHolder.getHeadImage(holder));
            // The default head is set as the view's background, not as its image drawable.
            ReplayRemindAdapter.ReplayViewHolder.getHeadImage(holder).setBackgroundResource(R.mipmap.head_defalts);
        }
        //设置名字
        ReplayRemindAdapter.ReplayViewHolder.getNameView(holder).setText(((ReplayRemindBean) this.items.get(position)).getName());
        //选中状态
        if(((ReplayRemindBean) this.items.get(position)).isCheck()){
            //设置选中图标
            ReplayRemindAdapter.ReplayViewHolder.getNormalIcon(holder).setVisibility(View.INVISIBLE);
            // INVISIBLE rather than GONE keeps the space of both icons, so toggling the selection
            // does not shift the row's layout.
            ReplayRemindAdapter.ReplayViewHolder.getPressedIcon(holder).setVisibility(View.VISIBLE);
        }else{
            //设置未选中图标
            ReplayRemindAdapter.ReplayViewHolder.getNormalIcon(holder).setVisibility(View.VISIBLE);
            ReplayRemindAdapter.ReplayViewHolder.getPressedIcon(holder).setVisibility(View.INVISIBLE);
        }
    }
    //创建视图集合
    @Override
    public ReplayRemindAdapter.ReplayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching; RecyclerView adds the view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remind_replay, parent, false);
        return new ReplayRemindAdapter.ReplayViewHolder(itemView);
    }
    //更新对应item
    public void updateItemAt(final List items, int index) {
        // Replaces the whole list but notifies only the row at index, so it fits only changes
        // confined to that one item. Other rows stay as drawn until they rebind, and a null list
        // is ignored.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            this.notifyItemChanged(index);
        }
    }
    //替换所有item
    public void replaceItems(final List items) {
        // A null list is ignored; otherwise the contents are replaced and every row is redrawn.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }
    }

    public static ReplayRemindAdapter.OnItemClickListener getItemClickListener(ReplayRemindAdapter adapter) {
        return adapter.itemClickListener;
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }


    @Override
    public int getItemViewType(int position) {
        // Holders are pooled by view type, so a type per position means a holder is only ever
        // reused for the same position. For example, a holder created for row 2 is never rebound
        // to row 5.
        return position;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        this.bindItem((ReplayViewHolder) viewHolder, position);
    }

    //点击监听器接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position, String userId, boolean isCheck);
    }
    //设置点击监听器
    public void setOnItemClickListener(ReplayRemindAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
    //item点击
    public class ItemClickHandler implements View.OnClickListener {
        public final int position;
        public final String userId;
        public final boolean isCheck;
        /**
         * Captures the values from the moment of binding; isCheck is the state before the tap, not
         * after it.
         */
        public ItemClickHandler(int position, String userId,boolean isCheck) {
            this.position = position;
            this.userId = userId;
            this.isCheck = isCheck;
        }
        @Override
        public void onClick(View v) {
            // The listener is read through the static accessor when the tap happens.
            getItemClickListener(ReplayRemindAdapter.this).onItemClick(v, this.position, this.userId, this.isCheck);
        }
    }
    //视图集合
    public static class ReplayViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView headImage;
        public final AppCompatTextView nameView;
        public final AppCompatImageView normalIcon,pressedIcon;
        //绑定视图
        public ReplayViewHolder(View itemView) {
            // Looks up the avatar, the name and both selection icons once per holder.
            super(itemView);
            this.headImage = itemView.findViewById(R.id.head_remind_replay);
            this.nameView = itemView.findViewById(R.id.name_remind_replay);
            this.normalIcon = itemView.findViewById(R.id.normal_remind_replay);
            this.pressedIcon = itemView.findViewById(R.id.pressed_remind_replay);
        }

        public static AppCompatImageView getHeadImage(ReplayViewHolder mViewHolder) {
            return mViewHolder.headImage;
        }

        public static AppCompatTextView getNameView(ReplayViewHolder mViewHolder) {
            return mViewHolder.nameView;
        }


        public static AppCompatImageView getPressedIcon(ReplayViewHolder mViewHolder) {
            return mViewHolder.pressedIcon;
        }


        public static AppCompatImageView getNormalIcon(ReplayViewHolder mViewHolder) {
            return mViewHolder.normalIcon;
        }
    }

}
