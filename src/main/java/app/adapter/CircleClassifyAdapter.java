/*
 * Renders a RecyclerView of circle categories. Each row shows the category title, an optional
 * "more" control and up to three of its communities, each with an image, a title and a hotness
 * figure. The adapter keeps one list of CircleClassifyBean rows: the constructor adopts the
 * caller's list, and setData swaps its contents and redraws everything. onCreateViewHolder
 * inflates item_circle_classify, CircleClassifyHolder looks up its views once, and
 * onBindViewHolder then fills them for each position. Taps start activities directly from the
 * stored context: "more" opens CircleBaseActivity for the category, and each community slot opens
 * ClassInfoSpecialActivity or ClassInfoBaseActivity.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.bean.CircleClassifyBean;
import cn.obleno.android.core.circle.CircleBaseActivity;
import cn.obleno.android.core.circle.ClassInfoBaseActivity;
import cn.obleno.android.core.circle.ClassInfoSpecialActivity;
import cn.obleno.android.utils.NumberUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import image.ImageOptions;

/**
 * 圈子分类适配器
 */

public class CircleClassifyAdapter extends RecyclerView.Adapter {

    /**
     * Used both for Glide requests and to start activities on taps. startActivity is called
     * without FLAG_ACTIVITY_NEW_TASK, so this needs to be an Activity context.
     */
    public final Context context;
    /**
     * A raw list. onBindViewHolder casts every element to CircleClassifyBean, so any other element
     * type throws ClassCastException when its row binds.
     */
    public final List classifies;

    /**
     * A non-null list is kept by reference, not copied, so outside changes to it change these
     * rows, though the RecyclerView only redraws after a notify call. A null list becomes an empty
     * one, so classifies is never null and getItemCount starts at 0.
     */
    public CircleClassifyAdapter(Context context, List data) {
        this.context = context;
        if (data != null) {
            classifies = data;
        } else {
            classifies = new ArrayList<>();
        }
    }

    /**
     * A null argument is ignored and the current rows stay. Otherwise the contents are replaced in
     * order and every row is rebound through notifyDataSetChanged.
     */
    public void setData(List list) {
        if (list != null) {
            classifies.clear();
            classifies.addAll(list);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public CircleClassifyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; passing parent
        // still lets the layout's own layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_classify, parent, false);
        return new CircleClassifyHolder(view);
    }

    /**
     * Caches the views of one category row: the title, the "more" container and three fixed
     * community slots, each a clickable line with an image, a name and a number.
     */
    public static class CircleClassifyHolder extends RecyclerView.ViewHolder {

        public final AppCompatTextView title;      //标题
        public final LinearLayout oneLine;         //第一个社区
        public final LinearLayout twoLine;         //第二个社区
        public final LinearLayout threeLine;       //第三个社区
        public final AppCompatImageView oneImage;  //第一个社区头像
        public final AppCompatImageView twoImage;
        public final AppCompatImageView threeImage;
        public final AppCompatTextView oneName;     //第一个社区名字
        public final AppCompatTextView twoName;
        public final AppCompatTextView threeName;
        public final AppCompatTextView oneNumber;   //第一个社区热度
        public final AppCompatTextView twoNumber;
        public final AppCompatTextView threeNumber;
        public final LinearLayout more;

        public CircleClassifyHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title_item_classify_circle);
            oneLine = view.findViewById(R.id.oneLine_item_classify_circle);
            twoLine = view.findViewById(R.id.twoLine_item_classify_circle);
            threeLine = view.findViewById(R.id.threeLine_item_classify_circle);
            oneImage = view.findViewById(R.id.oneImage_item_classify_circle);
            twoImage = view.findViewById(R.id.twoImage_item_classify_circle);
            threeImage = view.findViewById(R.id.threeImage_item_classify_circle);
            oneName = view.findViewById(R.id.oneName_item_classify_circle);
            twoName = view.findViewById(R.id.twoName_item_classify_circle);
            threeName = view.findViewById(R.id.threeName_item_classify_circle);
            oneNumber = view.findViewById(R.id.oneNumber_item_classify_circle);
            twoNumber = view.findViewById(R.id.twoNumber_item_classify_circle);
            threeNumber = view.findViewById(R.id.threeNumber_item_classify_circle);
            more = view.findViewById(R.id.more_item_classify_circle);
        }
    }

    /**
     * One row per category; the communities inside a category do not add rows.
     */
    @Override
    public int getItemCount() {
        return classifies.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder0, int position) {
        // The cast holds because onCreateViewHolder returns a CircleClassifyHolder for every view
        // type.
        CircleClassifyHolder holder = (CircleClassifyHolder) holder0;
        // id and title are captured by the "more" handler below, so a tap uses the values this row
        // had when it was bound.
        String id = ((CircleClassifyBean) classifies.get(position)).getLeftId();
        String title = ((CircleClassifyBean) classifies.get(position)).getName();
        holder.title.setText(title);
        // INVISIBLE rather than GONE keeps the control's space, so the title line has the same
        // layout whether or not the category has more entries. The handler is attached either way,
        // but an invisible view receives no taps.
        if (((CircleClassifyBean) classifies.get(position)).isMore()) {
            holder.more.setVisibility(View.VISIBLE);
        } else {
            holder.more.setVisibility(View.INVISIBLE);
        }
        // A new listener is set on every bind. It replaces the one left by whichever item this
        // recycled holder showed before.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CircleBaseActivity.class);
                intent.putExtra("circleId", id);
                intent.putExtra("circleName", title);
                context.startActivity(intent);
            }
        });
        // The slot handlers below keep this list reference and a fixed index, and read the
        // community only when tapped. A tap therefore uses whatever the list holds at that moment.
        final List<CircleClassifyBean.Communities> communities = ((CircleClassifyBean) classifies.get(position)).getCommunities();
        if (communities != null) {
            if (communities.size() > 0) {
                // Only the first three communities are shown. With 5 communities, min(5, 3) = 3
                // runs case 3 and entries 3 and 4 are not displayed. With 2, case 2 runs and the
                // third slot is hidden. A size of 0 never reaches this switch.
                switch (Math.min(communities.size(), 3)) {
                    case 1:
                        // Every case sets all three slot visibilities because the holder may be
                        // recycled from a row that showed more slots. Unused slots are INVISIBLE,
                        // so the row keeps the same height.
                        holder.oneLine.setVisibility(View.VISIBLE);
                        holder.twoLine.setVisibility(View.INVISIBLE);
                        holder.threeLine.setVisibility(View.INVISIBLE);
                        holder.oneName.setText(communities.get(0).getTitle());
                        // The hot value goes through NumberUtils.getTenThousandOfANumber, and the
                        // returned text is shown as is.
                        holder.oneNumber.setText(NumberUtils.getTenThousandOfANumber(communities.get(0).getHot()));
                        if (!TextUtils.isEmpty(communities.get(0).getImage()))
                            Glide.with(context).load(communities.get(0).getImage()).apply(ImageOptions.getInstance().getRequestOptions()).into(holder.oneImage);
                        else {
                            // With no image URL, any Glide request on this view is cleared first,
                            // so a load started for an earlier row bound to this holder cannot
                            // fill it later. The drawable is then removed.
                            Glide.with(context).clear(holder.oneImage);
                            holder.oneImage.setImageDrawable(null);
                            // The loading branch never resets this background, so once set it
                            // stays behind any image later loaded into this view.
                            holder.oneImage.setBackgroundResource(cn.obleno.android.R.color.white);
                        }
                        // Special communities open ClassInfoSpecialActivity and all others open
                        // ClassInfoBaseActivity. Both receive the community's getRightId under the
                        // "userID" key.
                        holder.oneLine.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent;
                                if (communities.get(0).isSpecialCommunity()) {  //特殊社区
                                    intent = new Intent(context, ClassInfoSpecialActivity.class);
                                } else {    //普通社区
                                    intent = new Intent(context, ClassInfoBaseActivity.class);
                                }
                                intent.putExtra("userID", communities.get(0).getRightId());
                                context.startActivity(intent);
                            }
                        });
                        break;
                    // Fills the first slot as case 1 does and the second slot from index 1; the
                    // third slot is hidden.
                    case 2:
                        holder.oneLine.setVisibility(View.VISIBLE);
                        holder.twoLine.setVisibility(View.VISIBLE);
                        holder.threeLine.setVisibility(View.INVISIBLE);
                        holder.oneName.setText(communities.get(0).getTitle());
                        holder.oneNumber.setText(NumberUtils.getTenThousandOfANumber(communities.get(0).getHot()));
                        if (!TextUtils.isEmpty(communities.get(0).getImage()))
                            Glide.with(context).load(communities.get(0).getImage()).apply(ImageOptions.getInstance().getRequestOptions()).into(holder.oneImage);
                        else {
                            Glide.with(context).clear(holder.oneImage);
                            holder.oneImage.setImageDrawable(null);
                            holder.oneImage.setBackgroundResource(cn.obleno.android.R.color.white);
                        }
                        holder.twoName.setText(communities.get(1).getTitle());
                        holder.twoNumber.setText(NumberUtils.getTenThousandOfANumber(communities.get(1).getHot()));
                        if (!TextUtils.isEmpty(communities.get(1).getImage()))
                            Glide.with(context).load(communities.get(1).getImage()).apply(ImageOptions.getInstance().getRequestOptions()).into(holder.twoImage);
                        else {
                            Glide.with(context).clear(holder.twoImage);
                            holder.twoImage.setImageDrawable(null);
                            holder.twoImage.setBackgroundResource(cn.obleno.android.R.color.white);
                        }
                        holder.oneLine.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent;
                                if (communities.get(0).isSpecialCommunity()) {  //特殊社区
                                    intent = new Intent(context, ClassInfoSpecialActivity.class);
                                } else {    //普通社区
                                    intent = new Intent(context, ClassInfoBaseActivity.class);
                                }
                                intent.putExtra("userID", communities.get(0).getRightId());
                                context.startActivity(intent);
                            }
                        });
                        holder.twoLine.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent;
                                if (communities.get(1).isSpecialCommunity()) {  //特殊社区
                                    intent = new Intent(context, ClassInfoSpecialActivity.class);
                                } else {    //普通社区
                                    intent = new Intent(context, ClassInfoBaseActivity.class);
                                }
                                intent.putExtra("userID", communities.get(1).getRightId());
                                context.startActivity(intent);
                            }
                        });
                        break;
                    // Fills all three slots from indexes 0, 1 and 2. These exist because this case
                    // runs only when the list has at least three entries.
                    case 3:
                        holder.oneLine.setVisibility(View.VISIBLE);
                        holder.twoLine.setVisibility(View.VISIBLE);
                        holder.threeLine.setVisibility(View.VISIBLE);
                        holder.oneName.setText(communities.get(0).getTitle());
                        holder.oneNumber.setText(NumberUtils.getTenThousandOfANumber(communities.get(0).getHot()));
                        if (!TextUtils.isEmpty(communities.get(0).getImage()))
                            Glide.with(context).load(communities.get(0).getImage()).apply(ImageOptions.getInstance().getRequestOptions()).into(holder.oneImage);
                        else {
                            Glide.with(context).clear(holder.oneImage);
                            holder.oneImage.setImageDrawable(null);
                            holder.oneImage.setBackgroundResource(cn.obleno.android.R.color.white);
                        }
                        holder.twoName.setText(communities.get(1).getTitle());
                        holder.twoNumber.setText(NumberUtils.getTenThousandOfANumber(communities.get(1).getHot()));
                        if (!TextUtils.isEmpty(communities.get(1).getImage()))
                            Glide.with(context).load(communities.get(1).getImage()).apply(ImageOptions.getInstance().getRequestOptions()).into(holder.twoImage);
                        else {
                            Glide.with(context).clear(holder.twoImage);
                            holder.twoImage.setImageDrawable(null);
                            holder.twoImage.setBackgroundResource(cn.obleno.android.R.color.white);
                        }
                        holder.threeName.setText(communities.get(2).getTitle());
                        holder.threeNumber.setText(NumberUtils.getTenThousandOfANumber(communities.get(2).getHot()));
                        if (!TextUtils.isEmpty(communities.get(2).getImage()))
                            Glide.with(context).load(communities.get(2).getImage()).apply(ImageOptions.getInstance().getRequestOptions()).into(holder.threeImage);
                        else {
                            Glide.with(context).clear(holder.threeImage);
                            holder.threeImage.setImageDrawable(null);
                            holder.threeImage.setBackgroundResource(cn.obleno.android.R.color.white);
                        }
                        holder.oneLine.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent;
                                if (communities.get(0).isSpecialCommunity()) {  //特殊社区
                                    intent = new Intent(context, ClassInfoSpecialActivity.class);
                                } else {    //普通社区
                                    intent = new Intent(context, ClassInfoBaseActivity.class);
                                }
                                intent.putExtra("userID", communities.get(0).getRightId());
                                context.startActivity(intent);
                            }
                        });
                        holder.twoLine.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent;
                                if (communities.get(1).isSpecialCommunity()) {  //特殊社区
                                    intent = new Intent(context, ClassInfoSpecialActivity.class);
                                } else {    //普通社区
                                    intent = new Intent(context, ClassInfoBaseActivity.class);
                                }
                                intent.putExtra("userID", communities.get(1).getRightId());
                                context.startActivity(intent);
                            }
                        });
                        holder.threeLine.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent;
                                if (communities.get(2).isSpecialCommunity()) {  //特殊社区
                                    intent = new Intent(context, ClassInfoSpecialActivity.class);
                                } else {    //普通社区
                                    intent = new Intent(context, ClassInfoBaseActivity.class);
                                }
                                intent.putExtra("userID", communities.get(2).getRightId());
                                context.startActivity(intent);
                            }
                        });
                        break;
                }
            } else {
                // An empty community list hides all three slots but keeps their space.
                holder.oneLine.setVisibility(View.INVISIBLE);
                holder.twoLine.setVisibility(View.INVISIBLE);
                holder.threeLine.setVisibility(View.INVISIBLE);
            }
        } else {
            // A null community list is handled the same way as an empty one.
            holder.oneLine.setVisibility(View.INVISIBLE);
            holder.twoLine.setVisibility(View.INVISIBLE);
            holder.threeLine.setVisibility(View.INVISIBLE);
        }
    }
}
