/*
 * Supplies rows for an AdapterView list of categories, each showing an optional image and a title
 * followed by the item count. On first use, getView inflates a row and caches its views in a
 * holder stored as the view's tag, then reuses that holder for recycled views. It restarts an
 * entrance animation every time a row is bound.
 */
package at.evterel.hotelvienna.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.FontUtils;
import app.util.ImageLoader;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.model2.CategoryItem;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private List<CategoryItem> items;
    private Context context;

    public CategoryAdapter(Context context, List<CategoryItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<CategoryItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply positions, so they do not stay tied to an item when setItems swaps
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryListViewHolder holder;

        // A null convertView means no recycled row is available; the holder is then built once and
        // kept as the view's tag for later reuse.
        if (convertView == null) {
            holder = new CategoryListViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.view_category_list_item, parent, false);

            holder.image = (ImageView) convertView.findViewById(R.id.category_list_item_image);

            holder.title = (TextView) convertView.findViewById(R.id.category_list_item_title);
            FontUtils.applyFont(context, holder.title, FontUtils.condensedFontPath);

            convertView.setTag(holder);
        } else {
            holder = (CategoryListViewHolder) convertView.getTag();
        }

        // An empty image URL hides the image instead of loading it; both branches set visibility
        // because a recycled row may be in the other state.
        if (items.get(position).imageUrl.equals("")) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(context, items.get(position).imageUrl, holder.image);
        }
        // The count is appended in parentheses, so a category titled Wine with count 4 reads "Wine
        // (4)".
        holder.title.setText(items.get(position).title + " (" + items.get(position).count + ")");

        // The animation is loaded and started on every bind, so recycled rows replay it when they
        // scroll back into view.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.list_item_anim);
        animation.setDuration(300);
        convertView.startAnimation(animation);

        return convertView;
    }

    private static class CategoryListViewHolder {
        ImageView image;
        TextView title;
    }
}
