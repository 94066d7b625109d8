/*
 * Shows a list of VoucherItem as RecyclerView cards, each with a detail area that opens and closes
 * with a height animation. onBindViewHolder fills a card's image and texts. It connects the scan,
 * share and route buttons to whichever adapter listeners are set, and gives the whole card a click
 * handler. That handler toggles the detail area and reports the change to the expand, collapse and
 * item click listeners. selectedPosition is shared by the click handler and binding: a bind shows
 * the detail area only when its position equals selectedPosition, so cards that are rebound or
 * recycled get the right state. setItems swaps the list and rebinds everything.
 */
package at.evterel.hotelvienna.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.data.VoucherItem;

import java.util.ArrayList;

import app.util.ColorUtils;
import app.util.DeviceUtils;
import app.util.DrawableUtils;
import app.util.FontUtils;
import app.util.ImageLoader;

public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.VoucherViewHolder>  {

    private Context context;
    private ArrayList<VoucherItem> vouchers;

    /**
     * -1 means no card is expanded; any other value is the adapter position of the expanded card,
     * read back from the card view's tag.
     */
    private int selectedPosition = -1;

    /**
     * Each listener stays null until it is set; binding only connects a button whose listener is
     * non-null at that moment.
     */
    private OnItemClickListener itemClickListener = null;
    private OnItemShareListener shareClickListener = null;
    private OnRouteListener routeClickListener = null;
    private OnItemRedeemListener scanClickListener = null;

    private OnExpandedListener expandedListener = null;
    private OnCollapsedListener collapsedListener = null;

    /**
     * Looks up all card views once per inflated layout and styles them, so binding only has to set
     * content.
     */
    public static class VoucherViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public TextView amount;
        public TextView days;
        public TextView title;
        public TextView introduction;
        public TextView description;

        public ImageView scanButton;
        public LinearLayout shareButton;
        public LinearLayout routeButton;
        public ImageView expandButton;

        public RelativeLayout expandingLayout;

        public VoucherViewHolder(Context context, View view) {
            super(view);

            this.image = view.findViewById(R.id.view_vouchers_list_item_image);
            this.title = view.findViewById(R.id.view_vouchers_list_item_title);
            this.introduction = view.findViewById(R.id.view_vouchers_list_item_introduction);
            this.days = view.findViewById(R.id.view_vouchers_listview_item_days);
            this.amount = view.findViewById(R.id.view_vouchers_list_item_amount);

            this.expandingLayout = view.findViewById(R.id.view_vouchers_list_item_expanding_layout);
            this.description = view.findViewById(R.id.view_vouchers_list_item_description);

            this.scanButton = (ImageView)view.findViewById(R.id.view_vouchers_list_item_scan);

            this.shareButton = (LinearLayout)view.findViewById(R.id.view_vouchers_list_item_share_button);
            // The share, route and expand controls all get the same pressed-state selector, built
            // from a translucent version of one grey.
            this.shareButton.setBackgroundDrawable(DrawableUtils.createSelector(ColorUtils.getTranslucent("#656D78"), 0));

            this.routeButton = (LinearLayout)view.findViewById(R.id.view_vouchers_list_item_route_button);
            this.routeButton.setBackgroundDrawable(DrawableUtils.createSelector(ColorUtils.getTranslucent("#656D78"), 0));

            this.expandButton = (ImageView)view.findViewById(R.id.view_vouchers_list_item_expand_button);
            this.expandButton.setBackgroundDrawable(DrawableUtils.createSelector(ColorUtils.getTranslucent("#656D78"), 0));

            // The title uses the condensed font; every other text uses the default font.
            FontUtils.applyFont(context, title, FontUtils.condensedFontPath);
            FontUtils.applyDefaultFont(context, introduction);
            FontUtils.applyDefaultFont(context, description);
            FontUtils.applyDefaultFont(context, amount);
            FontUtils.applyDefaultFont(context, days);
        }
    }

    public VoucherAdapter(Context context, ArrayList<VoucherItem> vouchers) {
        this.context = context;
        this.vouchers = vouchers;
    }

    @Override
    public VoucherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        @SuppressWarnings("ConstantConditions")
        View view = LayoutInflater.
                from(context).
                inflate(R.layout.view_vouchers_list_item, parent, false);

        // The layout is inflated with attachToRoot false because RecyclerView attaches the view
        // itself.
        return new VoucherViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(final VoucherViewHolder holder, final int position) {
        // The tag is rewritten on every bind because holders are reused; the card click handler
        // reads it back to find the position it was last bound to.
        holder.itemView.setTag(position);

        ImageLoader.loadImage(context, vouchers.get(position).image, holder.image);

        // - get element from dataset at this position
        // - replace the contents of the view with that element
        holder.title.setText(vouchers.get(position).title);
        holder.introduction.setText(vouchers.get(position).introduction);
        holder.description.setText(vouchers.get(position).description);
        // An empty amount hides the amount view completely (GONE, so it takes no space); a null
        // amount would throw a NullPointerException on equals.
        if(!vouchers.get(position).amount.equals("")){
            holder.amount.setText(vouchers.get(position).amount);
            holder.amount.setVisibility(View.VISIBLE);
        } else {
            holder.amount.setVisibility(View.GONE);
        }
        holder.days.setText(vouchers.get(position).validDays);


        // Setting a listener after a card is bound only affects cards bound later. The callback
        // receives the position captured at this bind.
        if(scanClickListener!=null){
            holder.scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap for which DeviceUtils.isDoubleClick() returns true is dropped before
                    // the listener is called.
                    if (DeviceUtils.isDoubleClick())
                        return;

                    scanClickListener.onItemRedeem(position);
                }
            });
        }
        if(shareClickListener!=null) {
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DeviceUtils.isDoubleClick())
                        return;

                    shareClickListener.onItemShare(position);
                }
            });
        }
        if(routeClickListener!=null) {
            holder.routeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DeviceUtils.isDoubleClick())
                        return;

                    routeClickListener.onRoute(position);
                }
            });
        }

        // The card click decides between expanding and collapsing from the detail area's current
        // visibility: GONE counts as collapsed.
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if (DeviceUtils.isDoubleClick())
                    return;

                if(holder.expandingLayout.getVisibility() == View.GONE){
                    // notifyItemChanged only schedules a rebind. That rebind runs after
                    // selectedPosition has been replaced below, so the previously expanded card is
                    // bound with its detail GONE.
                    if(selectedPosition >= 0) {
                        notifyItemChanged(selectedPosition);
                    }

                    selectedPosition = (int)v.getTag();

                    // The animation starts from the current bind. For example, with a previous
                    // selection of 2 and a click on position 5, card 2 closes on its rebind while
                    // card 5 animates open.
                    expand(holder.expandingLayout);
                    if(expandedListener!=null)
                        expandedListener.onExpanded(selectedPosition);

                } else {
                    // The collapse listener gets the position before it is cleared to -1.
                    if(collapsedListener!=null)
                        collapsedListener.onCollapsed(selectedPosition);

                    selectedPosition = -1;

                    collapse(holder.expandingLayout);
                }

                // The item click listener is called on every card click, after the expand or
                // collapse listener, with the position taken from the tag.
                if(itemClickListener != null)
                    itemClickListener.onItemClick(v, (int)v.getTag());

                notifyItemChanged(selectedPosition);
            }
        });

        // Restores the expansion state on every bind. For example, with selectedPosition 3, a
        // holder bound at 3 shows its detail and one bound at 5 hides it.
        if(selectedPosition == position){
            holder.expandingLayout.setVisibility(View.VISIBLE);
        } else {
            holder.expandingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }

    /**
     * Shrinks the view linearly from its measured height to zero over 200 ms. For example, a start
     * height of 300 at interpolatedTime 0.5 gives 300 - 150 = 150.
     */
    private void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame sets GONE instead of height 0, so the visibility check in the
                // click handler sees the card as collapsed; the height goes back to wrap-content
                // for a later bind.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    view.getLayoutParams().height = initialHeight
                            - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the animation framework that the view's bounds change
                // during the animation.
                return true;
            }
        };

        anim.setDuration(200);
        view.startAnimation(anim);
    }

    /**
     * Measures the view's natural height, starts it at height 0 but visible, then grows it
     * linearly over 200 ms. For example, a target of 240 at interpolatedTime 0.25 gives 60.
     */
    private void expand(final View view) {

        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();

        // The height is set to 0 before the view becomes visible, so the first frame does not show
        // the full content.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame switches to WRAP_CONTENT, so the area can still follow later
                // content changes.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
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

    /**
     * Interface of onCollapsedListener
     */
    public interface OnCollapsedListener{
        /**
         * Receives the position that was expanded, just before selectedPosition is reset.
         */
        void onCollapsed(int position);
    }

    /**
     * Interface of onExpandedListener
     */
    public interface OnExpandedListener{
        /**
         * Receives the newly selected position, right after its expand animation starts.
         */
        void onExpanded(int position);
    }

    /**
     * Interface of onRouteClickListener
     */
    public interface OnRouteListener{
        void onRoute(int position);
    }

    /**
     * You can set the onRouteClickListener
     * @param listener
     */
    public void setOnRouteListener(OnRouteListener listener){
        // The route button is connected in onBindViewHolder, so this listener only reaches cards
        // bound after this call.
        this.routeClickListener = listener;
    }

    /**
     * Interface of onItemRedeemListener
     */
    public interface OnItemRedeemListener {
        void onItemRedeem(int position);
    }

    /**
     * You can set the onScanClickListener
     * @param listener
     */
    public void setOnItemRedeemListener(OnItemRedeemListener listener) { this.scanClickListener = listener; }

    /**
     * Interface of onItemShareListener
     */
    public interface OnItemShareListener {
        void onItemShare(int position);
    }

    /**
     * You can set the onShareClickListener
     * @param listener
     */
    public void setOnItemShareListener(OnItemShareListener listener) { this.shareClickListener = listener; }

    /**
     * Interface of onItemClickListener
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Replaces the list reference and rebinds all cards. selectedPosition is kept, so the card at
     * that index in the new list binds expanded.
     */
    public void setItems(ArrayList<VoucherItem> vouchers) {
        this.vouchers = vouchers;
        notifyDataSetChanged();
    }

}
