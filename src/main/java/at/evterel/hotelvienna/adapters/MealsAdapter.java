/*
 * Binds a list of meal items into rows that show an image, title, category, price and a
 * description that starts hidden. A tap on a row opens or closes its description with a 200 ms
 * height animation. selectedPosition tracks the single open row, so opening one row rebinds the
 * row that was open before, and that row then binds hidden. The tapped row's position travels in
 * the item view's tag, which the click handler reads back. setMeals swaps the whole list and
 * rebinds every row.
 */
package at.evterel.hotelvienna.adapters;

import app.util.DeviceUtils;
import app.util.FontUtils;
import app.util.ImageLoader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import at.evterel.atlibrary.view.textview.VerticalTextView;
import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.items.MealListItem;

import java.util.ArrayList;

/**
 *  Adapter class for the meal list, based on recyclerview.
 *  Tapping an item expands or collapses its description
 *  by calling expand(View view) or collapse(View view).
 *
 */

public class MealsAdapter extends RecyclerView.Adapter<MealsAdapter.MealViewHolder> {

    /**
     * The list passed in is kept by reference. getItemCount and every bind read it directly, so it
     * must be non-null before the first layout.
     */
    private ArrayList<MealListItem> meals;
    private Context context;
    /**
     * Optional callback that is null unless assigned; the tap handler checks for null before
     * calling it.
     */
    private MealClickListener mealClickListener;

    /**
     * Receives the tapped item view and the position stored in its tag, after the expand or
     * collapse animation has started.
     */
    public interface MealClickListener {
        void onItemClick(View view, int pos);
    }

    // expanded position in list
    private int selectedPosition = -1;

    /**
     * Stores the context used for inflating and image loading, and the list that backs every row.
     */
    public MealsAdapter(Context context, ArrayList<MealListItem> meals){
        this.context = context;
        this.meals = meals;
    }

    @Override
    public int getItemCount() {
        return meals.size();
    }

    @Override
    public void onBindViewHolder(final MealViewHolder holder, final int position) {

        // The tag carries this bind's position to the click handler below, which reads it back
        // with view.getTag() instead of using the captured parameter.
        holder.itemView.setTag(position);

        // Rows without an image URL skip loading and clear the image a recycled holder showed
        // before.
        if((meals.get(position).imageUrl != null) && (!meals.get(position).imageUrl.equals(""))) {
            ImageLoader.loadImage(context, meals.get(position).imageUrl, holder.image);
        } else {
            Glide.clear(holder.image);
        }

        holder.title.setText(meals.get(position).title);

        holder.category.setText(meals.get(position).category);
        holder.price.setText(meals.get(position).price);

        holder.description.setText(meals.get(position).description);

        // A new listener is set on every bind and replaces the one left by the row this recycled
        // holder showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tap is dropped before any state changes when DeviceUtils.isDoubleClick()
                // returns true.
                if (DeviceUtils.isDoubleClick())
                    return;

                // The description's visibility decides the direction: GONE means this row is
                // closed and should open.
                if (holder.description.getVisibility() == View.GONE) {

                    // The old open row is rebound later, when selectedPosition already holds the
                    // new value, so its bind sets its description GONE. A value of -1 means no row
                    // was open, and nothing is notified.
                    if(selectedPosition >= 0)
                        notifyItemChanged(selectedPosition);

                    selectedPosition = (int) view.getTag();

                    expand(holder.description);

                } else {
                    // Resetting to -1 means no row shows its description after the next bind.
                    selectedPosition = -1;
                    collapse(holder.description);
                }

                if(mealClickListener != null)
                    mealClickListener.onItemClick(view, (int) view.getTag());

                // After an expand, this rebinds the tapped row, and its bind keeps the description
                // VISIBLE; after a collapse, the argument is -1.
                notifyItemChanged(selectedPosition);
            }
        });

        // Every bind sets visibility from selectedPosition, so a recycled holder never keeps an
        // open description from another row.
        holder.description.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
    }

    @Override
    public MealViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View v = LayoutInflater.from(context).inflate(R.layout.view_meals_list_item, parent, false);

        return new MealsAdapter.MealViewHolder(context, v);
    }

    /**
     * Looks up the row's views and applies fonts once per holder, so binding only sets content.
     */
    public static class MealViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public VerticalTextView category;
        public TextView price;
        public TextView description;

        public MealViewHolder(Context context, View v) {
            super(v);

            image = (ImageView) v.findViewById(R.id.view_meals_list_item_image);
            title = (TextView) v.findViewById(R.id.view_meals_list_item_title); FontUtils.applyFont(context, title, FontUtils.condensedFontPath);
            category = (VerticalTextView) v.findViewById(R.id.view_meals_list_item_category_text); FontUtils.applyDefaultFont(context, category);
            price = (TextView) v.findViewById(R.id.view_meals_list_item_price); FontUtils.applyFont(context, price, FontUtils.condensedFontPath);
            description = (TextView) v.findViewById(R.id.view_meals_list_item_description); FontUtils.applyDefaultFont(context, description);
        }
    }

    /**
     * Opens the view from height 0 to its measured full height. For a targetHeight of 300 px, the
     * frame at interpolatedTime 0.5 sets the height to 150. The last frame switches to
     * WRAP_CONTENT so that text which changes later still fits.
     */
    private void expand(final View view) {

        // Measuring while the view is still GONE gives the end height that the animation grows to.
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();

        // Set initial height to zero
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);

                view.requestLayout();
            }

            // Returning true tells the animation framework that the view's bounds change while it
            // runs.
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
     * initialHeight of 300 px, interpolatedTime 0.25 gives 300 - 75 = 225 px.
     */
    private void collapse(final View view) {

        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    // On the last frame the view is hidden instead of set to height 0, and gets
                    // back its wrap-content height, so a later bind shows it whole.
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }else{
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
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

    /**
     * Swaps in a new list and rebinds every row. selectedPosition is kept, so the row at that
     * index in the new list binds open.
     */
    public void setMeals(ArrayList<MealListItem> meals){
        this.meals = meals;
        notifyDataSetChanged();
    }

}
