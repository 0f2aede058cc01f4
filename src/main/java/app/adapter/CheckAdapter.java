/*
 * Turns a list of CheckBean entries into RecyclerView rows inflated from item_check. Each row
 * shows a rounded image loaded with Glide, a title, a time and a status text that depends on
 * getCodeSta. onBindViewHolder passes each row to bindItem, which fills the views through the
 * static accessors of CheckViewHolder. When listeners are registered, bindItem also attaches a
 * CheckItemClickHandler that forwards taps and long presses with the row's position, user id and
 * code state. Listeners are read only when a row binds, so set them before binding or rebind
 * afterwards. replaceItems swaps the list contents and redraws every row.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.bean.CheckBean;
import cn.obleno.android.utils.BaseUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/*
审核列表的RecyclerView适配器
 */
public class CheckAdapter extends RecyclerView.Adapter {

    /**
     * Backing list of CheckBean entries; the constructor stores the caller's list instance itself,
     * so the caller and the adapter share one list.
     */
    public List items;
    public Context context;
    public RequestOptions requestOptions;
    public CheckAdapter.OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;
    /**
     * Most recently created holder; each call to onCreateViewHolder overwrites it.
     */
    public CheckAdapter.CheckViewHolder lastHolder;


    /**
     * A null data argument gives an empty list, so getItemCount and bindItem never start from a
     * null list.
     */
    public CheckAdapter(Context context,List data) {
        if (data != null) {
            items = data;
        } else {
            items = new ArrayList();
        }
        this.context = context;
        // Built once and reused for every image load: a corner transformation whose radius is the
        // value returned by dip2px(3).
        requestOptions=RequestOptions.bitmapTransform(new RoundedCorners(BaseUtils.getInstance().dip2px(3)));

    }

    /**
     * Click data is read at getBindingAdapterPosition, while the shown values come from the
     * position argument. The handler stores that argument position with the user id and code state
     * of this moment, so a later change to the bean is not seen until the row binds again.
     */
    public void bindItem(final CheckAdapter.CheckViewHolder holder, final int position) {
        final int itemPosition = holder.getBindingAdapterPosition();

        // Attached only when a listener exists at bind time; rows bound earlier keep the handler
        // they already had.
        if (this.itemClickListener != null) {
            holder.itemView.setOnClickListener(new CheckAdapter.CheckItemClickHandler(position, ((CheckBean) items.get(itemPosition)).getUserId(), ((CheckBean) items.get(itemPosition)).getCodeSta()));
        }
        if (this.itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new CheckAdapter.CheckItemClickHandler(position, ((CheckBean) items.get(itemPosition)).getUserId(),  ((CheckBean) items.get(itemPosition)).getCodeSta()));
        }


        // An empty or null URL clears Glide's request on the view, so a recycled row does not keep
        // showing the previous entry's image.
        if (!TextUtils.isEmpty(((CheckBean) items.get(position)).getImgeUrl()))
            Glide.with(context).load(((CheckBean) items.get(position)).getImgeUrl()).placeholder( R.mipmap.loading ).error( R.mipmap.failed ).apply(requestOptions).into(CheckViewHolder.getHeadImage(holder));
        else
            Glide.with(context).clear(CheckViewHolder.getHeadImage(holder));
        //设置标题
        CheckViewHolder.getTitleView(holder).setText(((CheckBean) items.get(position)).getTitle());
        //设置时间
        CheckViewHolder.getTimeView(holder).setText((((CheckBean) items.get(position)).getTime()));

        //判断审核状态
        if (((CheckBean) items.get(position)).getCodeSta() == 3) {
            // Only code state 3 shows 审核中; every other value, for example 0 or 5, takes the else
            // branch and shows 审核失败.
            CheckViewHolder.getStatusView(holder).setText("审核中");
        } else {
            //审核失败
            CheckViewHolder.getStatusView(holder).setText("审核失败");
        }

    }


    @Override
    public CheckAdapter.CheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row view to the parent
        // itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_check, parent, false);
        this.lastHolder = new CheckViewHolder(itemView);
        return this.lastHolder;
    }


    public void replaceItems(final List items) {
        if (items != null) {
            // Copies first because the caller may pass this adapter's own list: clearing it before
            // addAll would empty the source and leave no rows. A null argument is ignored and
            // nothing is redrawn.
            List newItems = new ArrayList(items);
            this.items.clear();
            this.items.addAll(newItems);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Serves as both the click and the long-click listener, so one object per row carries the same
     * captured data to either callback.
     */
    public class CheckItemClickHandler implements View.OnClickListener,View.OnLongClickListener {
        public int position, codeState;
        public String userId;

        public CheckItemClickHandler(int position, String userId,  int codeState) {
            this.position = position;
            this.userId = userId;
            this.codeState = codeState;
        }

        @Override
        public void onClick(View v) {
            // The listener is looked up through the static accessor when the tap happens, not
            // taken from the bind.
            getItemClickListener(CheckAdapter.this).onItemClick(v, position, userId,  codeState);
        }


        @Override
        public boolean onLongClick(View v) {
            getItemLongClickListener(CheckAdapter.this).onItemLongClick(v, position, userId,  codeState);
            // Returning true consumes the long press, so Android does not also deliver a click for
            // it.
            return true;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        this.bindItem((CheckViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        // Returns 0 instead of failing if the public items field was set to null after
        // construction.
        return this.items != null ? this.items.size() : 0;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, String userId,  int codeState);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position, String userId,  int codeState);
    }

    public void setOnItemClickListener(CheckAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(CheckAdapter.OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * Looks up the four row views once when the holder is created, so binding does not repeat
     * findViewById.
     */
    public static class CheckViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView headImage;
        public TextView titleView,timeView,statusView;
        //视图集合
        public CheckViewHolder(View itemView) {
            super(itemView);

            this.headImage = (RoundedImageView) itemView.findViewById(R.id.head_item_check);
            this.titleView = (TextView)itemView.findViewById(R.id.title_item_check);
            this.timeView = (TextView)itemView.findViewById(R.id.time_item_check);
            this.statusView = (TextView)itemView.findViewById(R.id.staTxt_item_check);

        }


        public static RoundedImageView getHeadImage(CheckAdapter.CheckViewHolder mViewHolder) {
            return mViewHolder.headImage;
        }

        public static TextView getTitleView(CheckAdapter.CheckViewHolder mViewHolder) {
            return mViewHolder.titleView;
        }

        public static TextView getTimeView(CheckAdapter.CheckViewHolder mViewHolder) {
            return mViewHolder.timeView;
        }

        public static TextView getStatusView(CheckAdapter.CheckViewHolder mViewHolder) {
            return mViewHolder.statusView;
        }
    }

    public static OnItemLongClickListener getItemLongClickListener(CheckAdapter itemClickAdapter) {
        return itemClickAdapter.itemLongClickListener;
    }


    public static CheckAdapter.OnItemClickListener getItemClickListener(CheckAdapter itemClickAdapter) {
        return itemClickAdapter.itemClickListener;
    }
}
