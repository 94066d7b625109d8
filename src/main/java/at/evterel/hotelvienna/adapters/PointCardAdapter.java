/*
 * Binds point cards. Each row shows an image, a title, an introduction, a stamp count, a
 * description in an expanding section, ten stamp slots, and scan, share and route buttons. Each
 * card's stamps list holds one state string per slot; stampResource turns that string into an
 * icon, and the string also decides whether the slot is visible. A row tap opens or closes the
 * expanding section with a 200 ms animation. selectedPosition tracks the single open card, so
 * opening another card rebinds the old one closed. Listeners receive the card position, and button
 * handlers are attached only when their listener is set at bind time.
 */
package at.evterel.hotelvienna.adapters;

import app.util.ColorUtils;
import app.util.DeviceUtils;
import app.util.DrawableUtils;
import app.util.FontUtils;
import app.util.ImageLoader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.data.PointCardItem;

import java.util.ArrayList;

public class PointCardAdapter extends RecyclerView.Adapter<PointCardAdapter.PointCardViewHolder> {

    /**
     * Holds the views of one card, looked up once per holder. The share, route and expand buttons
     * each get a selector background built from the same parsed color.
     */
    public static class PointCardViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public TextView title;
        public TextView introduction;

        public TextView stampTitle;
        public TextView stampText;
        public LinearLayout expandingLayout;
        public TextView description;
        /**
         * Ten fixed slots, matched in order to indices 0 to 9 of the card's stamps list.
         */
        public ImageView stamp1;
        public ImageView stamp2;
        public ImageView stamp3;
        public ImageView stamp4;
        public ImageView stamp5;
        public ImageView stamp6;
        public ImageView stamp7;
        public ImageView stamp8;
        public ImageView stamp9;
        public ImageView stamp10;
        public ImageView scanButton;
        public LinearLayout shareButton;
        public LinearLayout routeButton;
        public ImageView expandButton;
        /**
         * The second row of stamp slots, shown only when the card needs more than five stamps.
         */
        public LinearLayout stampZone2;

        public PointCardViewHolder(Context context, View v) {
            super(v);

            image = (ImageView) v.findViewById(R.id.view_point_card_list_item_image);
            // Fonts are applied once here, when the holder is created, so binds only set text and
            // images.
            title = (TextView) v.findViewById(R.id.view_point_card_list_item_title); FontUtils.applyFont(context, title, FontUtils.condensedFontPath);
            introduction = (TextView) v.findViewById(R.id.view_point_card_list_item_introduction); FontUtils.applyDefaultFont(context, introduction);
            stampTitle = (TextView) v.findViewById(R.id.view_point_card_list_item_stamp_text_title); FontUtils.applyFont(context, stampTitle, FontUtils.condensedFontPath);
            stampText = (TextView) v.findViewById(R.id.view_point_card_list_item_stamp_text); FontUtils.applyDefaultFont(context, stampText);
            expandingLayout = (LinearLayout) v.findViewById(R.id.view_point_card_list_item_expanding_layout);

            description = (TextView) v.findViewById(R.id.view_point_card_list_item_description); FontUtils.applyDefaultFont(context, description);

            stamp1 = (ImageView) v.findViewById(R.id.view_point_card_list_item_stamp_1);
            stamp2 = (ImageView) v.findViewById(R.id.view_point_card_list_item_stamp_2);
            stamp3 = (ImageView) v.findViewById(R.id.view_point_card_list_item_stamp_3);
            stamp4 = (ImageView) v.findViewById(R.id.view_point_card_list_item_stamp_4);
            stamp5 = (ImageView) v.findViewById(R.id.view_point_card_list_item_stamp_5);
            stamp6 = (ImageView) v.findViewById(R.id.view_point_card_list_item_stamp_6);
            stamp7 = (ImageView) v.findViewById(R.id.view_point_card_list_item_stamp_7);
            stamp8 = (ImageView) v.findViewById(R.id.view_point_card_list_item_stamp_8);
            stamp9 = (ImageView) v.findViewById(R.id.view_point_card_list_item_stamp_9);
            stamp10 = (ImageView) v.findViewById(R.id.view_point_card_list_item_stamp_10);

            scanButton = (ImageView) v.findViewById(R.id.view_point_card_list_item_scan);

            shareButton = (LinearLayout) v.findViewById(R.id.view_point_card_list_item_share_button);
            shareButton.setBackgroundDrawable(DrawableUtils.createSelector(ColorUtils.parseColor("#656D78"), 0));

            routeButton = (LinearLayout) v.findViewById(R.id.view_point_card_list_item_route_button);
            routeButton.setBackgroundDrawable(DrawableUtils.createSelector(ColorUtils.parseColor("#656D78"), 0));

            expandButton = (ImageView) v.findViewById(R.id.view_point_card_list_item_expand_button);
            expandButton.setBackgroundDrawable(DrawableUtils.createSelector(ColorUtils.parseColor("#656D78"), 0));

            stampZone2 = (LinearLayout) v.findViewById(R.id.view_point_card_list_item_stamp_zone_2);
        }
    }

    /**
     * Gets the tapped row view and the position stored in its tag, after the expand or collapse
     * animation has started.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    /**
     * pos is the card position, index is the 0-based slot matching the stamps list, and iv is that
     * slot's view.
     */
    public interface OnStampClickListener{
        void onStampClick(int pos, int index, ImageView iv);
    }

    public interface OnShareClickListener {
        void onShare(int pos);
    }

    public interface OnRouteClickListener {
        void onRoute(int pos);
    }

    public interface OnScanClickListener {
        void onScan(int pos);
    }

    /**
     * Called with the newly opened position after selectedPosition is set and the expand animation
     * has started.
     */
    public interface OnExpandListener {
        void onExpand(int pos);
    }

    /**
     * Called with the position of the card being closed.
     */
    public interface OnCollapseListener {
        void onCollapse(int pos);
    }

    /**
     * The list passed in is kept by reference. getItemCount and binds read it directly, so it must
     * be non-null.
     */
    private ArrayList<PointCardItem> points;

    private Context context;

    /**
     * Position of the one open card, or -1 when none is open. Every bind uses it to decide whether
     * that row's expanding section is shown.
     */
    private int selectedPosition = -1;

    /**
     * Each listener is null until set, and bind checks for null before wiring the matching view.
     */
    private OnItemClickListener itemClickListener = null;
    private OnStampClickListener stampClickListener = null;
    private OnShareClickListener shareListener = null;
    private OnRouteClickListener routeListener = null;
    private OnScanClickListener scanListener = null;
    private OnExpandListener expandListener = null;
    private OnCollapseListener collapseListener = null;

    public PointCardAdapter(Context context, ArrayList<PointCardItem> points){
        this.context = context;
        this.points = points;
    }

    @Override
    public int getItemCount() {
        return points.size();
    }

    @Override
    public void onBindViewHolder(final PointCardViewHolder holder, final int position) {

        // The tag carries this bind's position to the row tap handler, which reads it back with
        // view.getTag().
        holder.itemView.setTag(position);

        // The card image is loaded without an empty check.
        ImageLoader.loadImage(context, points.get(position).image, holder.image);

        holder.title.setText(points.get(position).title);

        holder.introduction.setText(points.get(position).intro);

        // Shows the stamp count as "collected / to collect", e.g. "3 / 10".
        holder.stampText.setText(points.get(position).pointsCollected+" / "+points.get(position).pointsToCollect);

        holder.description.setText(points.get(position).description);

        // Stamps

        ArrayList<String> stampList = points.get(position).stamps;

        // The stamps list must hold at least ten entries, one per slot; fewer entries make these
        // get calls throw IndexOutOfBoundsException. Each icon comes from stampResource, so a
        // state other than "0", "1" or "2" passes resource 0 to the loader.
        ImageLoader.loadResourceImage(context, stampResource(stampList.get(0)), holder.stamp1);
        ImageLoader.loadResourceImage(context, stampResource(stampList.get(1)), holder.stamp2);
        ImageLoader.loadResourceImage(context, stampResource(stampList.get(2)), holder.stamp3);
        ImageLoader.loadResourceImage(context, stampResource(stampList.get(3)), holder.stamp4);
        ImageLoader.loadResourceImage(context, stampResource(stampList.get(4)), holder.stamp5);
        ImageLoader.loadResourceImage(context, stampResource(stampList.get(5)), holder.stamp6);
        ImageLoader.loadResourceImage(context, stampResource(stampList.get(6)), holder.stamp7);
        ImageLoader.loadResourceImage(context, stampResource(stampList.get(7)), holder.stamp8);
        ImageLoader.loadResourceImage(context, stampResource(stampList.get(8)), holder.stamp9);
        ImageLoader.loadResourceImage(context, stampResource(stampList.get(9)), holder.stamp10);

        // show or hide 2. line with stamp place for > 5 total stamps
        if(Integer.valueOf(points.get(position).pointsToCollect) <= 5){

            // For example, a pointsToCollect of 5 hides the second stamp row here, and 6 shows it
            // in the branch below.
            holder.stampZone2.setVisibility(View.GONE);
        }
        else{

            holder.stampZone2.setVisibility(View.VISIBLE);
        }

        // disabled stamps are hidden but keep their place
        if (stampList.get(0).equals("0"))
            holder.stamp1.setVisibility(View.INVISIBLE);
        else
            holder.stamp1.setVisibility(View.VISIBLE);

        // Like the first slot, each slot has its visibility set either way, because a recycled
        // holder may still carry the visibility of the card it showed before.
        if (stampList.get(1).equals("0"))
            holder.stamp2.setVisibility(View.INVISIBLE);
        else
            holder.stamp2.setVisibility(View.VISIBLE);

        if (stampList.get(2).equals("0"))
            holder.stamp3.setVisibility(View.INVISIBLE);
        else
            holder.stamp3.setVisibility(View.VISIBLE);

        if (stampList.get(3).equals("0"))
            holder.stamp4.setVisibility(View.INVISIBLE);
        else
            holder.stamp4.setVisibility(View.VISIBLE);

        if (stampList.get(4).equals("0"))
            holder.stamp5.setVisibility(View.INVISIBLE);
        else
            holder.stamp5.setVisibility(View.VISIBLE);

        if (stampList.get(5).equals("0"))
            holder.stamp6.setVisibility(View.INVISIBLE);
        else
            holder.stamp6.setVisibility(View.VISIBLE);

        if (stampList.get(6).equals("0"))
            holder.stamp7.setVisibility(View.INVISIBLE);
        else
            holder.stamp7.setVisibility(View.VISIBLE);

        if (stampList.get(7).equals("0"))
            holder.stamp8.setVisibility(View.INVISIBLE);
        else
            holder.stamp8.setVisibility(View.VISIBLE);

        if (stampList.get(8).equals("0"))
            holder.stamp9.setVisibility(View.INVISIBLE);
        else
            holder.stamp9.setVisibility(View.VISIBLE);

        // Only state "0" hides a slot; "1", "2" and any other value leave it visible.
        if (stampList.get(9).equals("0"))
            holder.stamp10.setVisibility(View.INVISIBLE);
        else
            holder.stamp10.setVisibility(View.VISIBLE);

        // Each stamp handler passes the card position captured at bind time and the slot's 0-based
        // index, which matches its index in stampList.
        if(stampClickListener != null){

            holder.stamp1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stampClickListener.onStampClick(position, 0, holder.stamp1);
                }
            });

            holder.stamp2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stampClickListener.onStampClick(position, 1, holder.stamp2);
                }
            });

            holder.stamp3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stampClickListener.onStampClick(position, 2, holder.stamp3);
                }
            });

            holder.stamp4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stampClickListener.onStampClick(position, 3, holder.stamp4);
                }
            });

            holder.stamp5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stampClickListener.onStampClick(position, 4, holder.stamp5);
                }
            });

            holder.stamp6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stampClickListener.onStampClick(position, 5, holder.stamp6);
                }
            });

            holder.stamp7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stampClickListener.onStampClick(position, 6, holder.stamp7);
                }
            });

            holder.stamp8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stampClickListener.onStampClick(position, 7, holder.stamp8);
                }
            });

            holder.stamp9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stampClickListener.onStampClick(position, 8, holder.stamp9);
                }
            });

            holder.stamp10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stampClickListener.onStampClick(position, 9, holder.stamp10);
                }
            });
        }

        if(scanListener != null){

            holder.scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A tap is dropped before the listener runs when DeviceUtils.isDoubleClick()
                    // returns true; the share, route and row handlers check the same way.
                    if (DeviceUtils.isDoubleClick())
                        return;

                    scanListener.onScan(position);
                }
            });
        }

        if(shareListener != null){

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (DeviceUtils.isDoubleClick())
                        return;

                    shareListener.onShare(position);
                }
            });
        }

        if(routeListener != null){

            holder.routeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (DeviceUtils.isDoubleClick())
                        return;

                    routeListener.onRoute(position);
                }
            });
        }

        // A new row handler is set on every bind and replaces the one a recycled holder had.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (DeviceUtils.isDoubleClick())
                    return;

                // The expanding section's visibility decides the direction: GONE means this card
                // is closed and should open.
                if (holder.expandingLayout.getVisibility() == View.GONE) {

                    // The old open card is rebound later, after selectedPosition holds the new
                    // value, so its bind sets its section GONE. A value of -1 means no card was
                    // open, and nothing is notified.
                    if(selectedPosition >= 0)
                        notifyItemChanged(selectedPosition);

                    selectedPosition = (int) view.getTag();

                    expand(holder.expandingLayout);

                    if(expandListener != null)
                        expandListener.onExpand(selectedPosition);
                }
                else {

                    // This runs before the reset so that the listener still receives the position
                    // of the card being closed rather than -1.
                    if(collapseListener != null)
                        collapseListener.onCollapse(selectedPosition);

                    selectedPosition = -1;
                    collapse(holder.expandingLayout);
                }

                if(itemClickListener != null)
                    itemClickListener.onItemClick(view, (int) view.getTag());

                // After an expand, this rebinds the tapped card, which keeps its section VISIBLE;
                // after a collapse, the argument is -1.
                notifyItemChanged(selectedPosition);
            }
        });

        // Every bind sets the section from selectedPosition, so a recycled holder never keeps
        // another card's open section.
        if(selectedPosition == position)
            holder.expandingLayout.setVisibility(View.VISIBLE);
        else
            holder.expandingLayout.setVisibility(View.GONE);
    }

    /**
     * Maps a stamp state string to an icon in two steps: the string becomes a number, then the
     * number picks the resource. For example, "1" gives 1 and icon_stamp_scanned. Any string other
     * than "0", "1" or "2" leaves result at -1 and returns 0. A null value throws
     * NullPointerException at the string switch.
     */
    private int stampResource(String value){

        int result = -1;
        int resource = 0;

        switch (value){

            case "0":
                result = 0;
                break;

            case "1":
                result = 1;
                break;

            case "2":
                result = 2;
                break;

            default:
                break;
        }

        switch (result){

            case 0:
                // disabled
                resource = R.mipmap.icon_stamp_disable;
                break;

            case 1:
                // used
                resource = R.mipmap.icon_stamp_scanned;
                break;

            case 2:
                // unused
                resource = R.mipmap.icon_stamp_empty;
                break;

            default:
                break;
        }

        return resource;
    }

    @Override
    public PointCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View v = LayoutInflater.from(context).inflate(R.layout.view_point_card_list_item, parent, false);

        return new PointCardAdapter.PointCardViewHolder(context, v);
    }

    /**
     * Setters take effect at the next bind, since handlers are attached only while binding.
     */
    public void setRouteListener(OnRouteClickListener routeListener) {
        this.routeListener = routeListener;
    }

    public void setScanListener(OnScanClickListener scanListener) {
        this.scanListener = scanListener;
    }

    public void setShareListener(OnShareClickListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Swaps in a new list and rebinds all rows. selectedPosition is kept, so the card at that
     * index in the new list binds open.
     */
    public void setPoints(ArrayList<PointCardItem> points) {

        this.points = points;
        notifyDataSetChanged();
    }

    /**
     * Opens the view from height 0 to its measured full height over 200 ms. For a targetHeight of
     * 400 px, interpolatedTime 0.25 sets the height to 100. The last frame sets WRAP_CONTENT so
     * that later content changes still fit.
     */
    private void expand(final View view) {

        // Measuring while the view is still GONE gives the end height that the animation grows to.
        view.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();

        // Set initial height to zero
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1
                        ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);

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
     * Shrinks the view from its last measured height to zero and then hides it. With an
     * initialHeight of 400 px, interpolatedTime 0.5 gives 400 - 200 = 200 px.
     */
    private void collapse(final View view) {

        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // The final frame hides the view instead of setting height 0, so expand can
                    // show it again, and restores WRAP_CONTENT so a later bind shows it whole.
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(200);
        view.startAnimation(a);
    }

}
