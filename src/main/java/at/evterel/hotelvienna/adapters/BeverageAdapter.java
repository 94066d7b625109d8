/*
 * Binds beverage items to RecyclerView rows that show an image, title, price, vertical category
 * text and a description that expands or collapses on tap. Only one row is meant to be open at a
 * time. selectedPosition holds that row's adapter position; a tap updates it and asks RecyclerView
 * to rebind the rows involved, and onBindViewHolder shows the description only for the matching
 * position. The expand and collapse helpers animate the description's layout height over 200 ms,
 * while the rebind sets its final visibility, so both paths depend on the same selectedPosition.
 */
package at.evterel.hotelvienna.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DeviceUtils;
import app.util.FontUtils;
import app.util.ImageLoader;

import at.evterel.atlibrary.view.textview.VerticalTextView;
import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.items.BeverageListItem;

import java.util.ArrayList;

public class BeverageAdapter extends RecyclerView.Adapter<BeverageAdapter.BeverageViewHolder> {

    private ArrayList<BeverageListItem> items;
    private Context context;
    private BeverageItemClickListener listener;
    /**
     * Adapter position of the expanded row, or -1 when none is expanded; every bind reads it to
     * decide whether the description is visible.
     */
    private int selectedPosition = -1;


    public BeverageAdapter(Context context, ArrayList<BeverageListItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Shrinks the view from its current measured height to nothing by rewriting its layout height
     * on every animation frame; the view must already be laid out, since getMeasuredHeight
     * supplies the start height.
     */
    private void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the final frame the view is set GONE instead of height 0, so it takes no
                // layout space afterwards, and gets back its wrap-content height for a later bind.
                if(interpolatedTime == 1){
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }else{
                    // Height falls linearly with progress: starting at 200 px, at interpolatedTime
                    // 0.25 it becomes 200 - 50 = 150 px.
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            // Reporting changing bounds makes the parent lay out again around the view on each
            // frame.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(200);
        view.startAnimation(a);
    }

    /**
     * Grows a GONE view from zero to its content height: the target height is measured first, then
     * the height is forced to 0 before the view is made visible so it starts collapsed.
     */
    private void expand(final View view) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int finalHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Growth is linear, so a 200 px target at interpolatedTime 0.5 gives 100 px; the
                // last frame switches to wrap-content so later text changes still resize the row.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (finalHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(200);
        view.startAnimation(a);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final BeverageViewHolder holder, int position) {

        // The position is stored on the row itself, so the click handler reads the position of the
        // latest bind rather than a captured value.
        holder.itemView.setTag(position);

        ImageLoader.loadImage(context, items.get(position).imageUrl, holder.image);
        holder.title.setText(items.get(position).title);
        holder.price.setText(items.get(position).price);
        holder.category.setText(items.get(position).category);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Taps that DeviceUtils.isDoubleClick flags are dropped before any selection state
            // changes.
            if (DeviceUtils.isDoubleClick()) return;

                // When opening a row, the previously expanded row, if any, is rebound.
                // selectedPosition is changed before that rebind runs, so the old row's bind sees
                // a different position and hides its description.
                if (holder.description.getVisibility() == View.GONE) {
                    if (selectedPosition >= 0) {
                        notifyItemChanged(selectedPosition);
                    }
                    selectedPosition = (int) v.getTag();
                    expand(holder.description);
                } else {
                    // Closing this row clears the selection so a later rebind keeps its
                    // description hidden.
                    selectedPosition = -1;
                    collapse(holder.description);
                }
                if (listener != null) {
                    listener.onItemClick(v, (int) v.getTag());
                }
                notifyItemChanged(selectedPosition);
            }
        });
        holder.description.setText(items.get(position).description);
        // Recycled holders may still carry another row's expanded description, so visibility is
        // reset from selectedPosition on every bind.
        holder.description.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
    }

    @Override
    public BeverageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_beverages_list_item, parent, false);

        return new BeverageViewHolder(context, v);
    }

    /**
     * Looks up the row's views once at creation and applies their fonts, so binds only set
     * content.
     */
    public static class BeverageViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public VerticalTextView category;
        public TextView price;
        public TextView description;

        public BeverageViewHolder(Context context, View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.view_beverages_list_item_image);

            title = (TextView) itemView.findViewById(R.id.view_beverages_list_item_title);
            FontUtils.applyFont(context, title, FontUtils.condensedFontPath);

            category = (VerticalTextView) itemView.findViewById(R.id.view_beverages_list_item_category_text);
            FontUtils.applyDefaultFont(context, category);

            price = (TextView) itemView.findViewById(R.id.view_beverages_list_item_price);
            FontUtils.applyFont(context, price, FontUtils.condensedFontPath);

            description = (TextView) itemView.findViewById(R.id.view_beverages_list_item_description);
            FontUtils.applyDefaultFont(context, description);
        }
    }

    public interface BeverageItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Replaces the backing list and redraws every row; selectedPosition is left unchanged, so it
     * may point at a different item in the new list.
     */
    public void setItems(ArrayList<BeverageListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
