/*
 * Shows the category list in a RecyclerView with the same row layout, image rule and title format
 * as the list adapter, plus an optional click callback that reports the tapped row's position. The
 * listener must be set before rows are bound, because onBindViewHolder attaches the click handler
 * only when a listener exists at that moment.
 */
package at.evterel.hotelvienna.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DeviceUtils;
import app.util.FontUtils;
import app.util.ImageLoader;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.model2.CategoryItem;

import java.util.List;

public class CategoryRecyclerAdapter extends RecyclerView.Adapter<CategoryRecyclerAdapter.CategoryViewHolder> {

    private List<CategoryItem> items;
    private Context context;

    private CategoryItemClickListener listener;

    public CategoryRecyclerAdapter(Context context, List<CategoryItem> items) {
        this.context = context;
        this.items = items;
    }

    public CategoryItemClickListener getListener() {
        return listener;
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int position) {
        // The click handler reads this tag, so it reports the position from the latest bind.
        holder.itemView.setTag(position);

        // An empty URL hides the image; both branches set visibility because holders are recycled
        // between items.
        if (items.get(position).imageUrl.equals("")) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(context, items.get(position).imageUrl, holder.image);
        }
        // For example, title Spa with count 2 displays "Spa (2)".
        holder.title.setText(items.get(position).title + " (" + items.get(position).count + ")");

        // Rows bound while listener is null get no click handler and stay without one until they
        // are bound again, for example after setItems.
        if(listener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps flagged by DeviceUtils.isDoubleClick are dropped before the listener is
                    // called.
                    if (DeviceUtils.isDoubleClick()) return;
                    listener.onItemClick(view, (int) view.getTag());
                }
            });
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_category_list_item, parent, false);
        return new CategoryViewHolder(context, view);
    }

    public void setListener(CategoryItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<CategoryItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;

        public CategoryViewHolder(Context context, View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.category_list_item_image);
            title = (TextView) itemView.findViewById(R.id.category_list_item_title);
            FontUtils.applyFont(context, title, FontUtils.condensedFontPath);
        }
    }

    public interface CategoryItemClickListener {
        void onItemClick(View view, int position);
    }
}
