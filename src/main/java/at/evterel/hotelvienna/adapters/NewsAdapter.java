/*
 * Shows the cached news items as rows with a fixed-ratio image and a title, and forwards row taps
 * to an optional listener along with the row position. The list is taken from CacheManager when
 * the adapter is built, and no shown method replaces it. Binding loads the image only when the
 * item has an image string, and clears the recycled view otherwise.
 */
package at.evterel.hotelvienna.adapters;

import app.util.DisplayUtils;
import app.util.FontUtils;
import app.util.ImageLoader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.json.ContentItem;
import at.evterel.hotelvienna.utils.cache.CacheManager;

import java.util.ArrayList;

/**
 *  Adapter class for the news list, based on recyclerview.
 *
 */

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    private ArrayList<ContentItem> news;
    private Context context;
    /**
     * Null until setClickListener is called. A bind attaches a tap handler only when this is set,
     * so rows bound before that have no handler until they are rebound.
     */
    private NewsAdapter.NewsClickListener clickListener = null;

    public interface NewsClickListener {
        void onItemClick(View view, int position);
    }

    public NewsAdapter(Context context) {
        this.news = null;
        this.context = context;

        // The adapter shows the news list from the cache (getNews returns the news cache's
        // list); getItemCount throws if it is null.
        news = CacheManager.getInstance().getNews();
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, final int position) {

        // The tag holds this bind's position; the tap handler below uses the captured position
        // parameter instead.
        holder.itemView.setTag(position);

        // getImage() must not be null here; an empty string means no image is loaded, and the
        // image a recycled row showed before is cleared.
        if(!news.get(position).getImage().equals(""))
            ImageLoader.loadImageWithErrorImage(
                    context,
                    news.get(position).getImage(),
                    holder.image,
                    R.mipmap.image_placeholder,
                    R.mipmap.image_placeholder);
        else {
            // Glide.clear cancels any load still pending for this recycled view, and the drawable
            // is then emptied so that no earlier picture remains.
            Glide.clear(holder.image);
            holder.image.setImageDrawable(null);
        }

        if(news.get(position).getTitle() != null)
            holder.title.setText(news.get(position).getTitle());

        if (clickListener != null) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Passes the position this row had when it was bound.
                    clickListener.onItemClick(view, position);
                }
            });
        }
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.view_news_list_item, parent, false);

        return new NewsAdapter.NewsViewHolder(context, v);
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;

        public NewsViewHolder(Context context, View v) {
            super(v);

            image = (ImageView) v.findViewById(R.id.news_list_item_image);

            // Image height calculation
            int pad = (int) DisplayUtils.dpToPx(context, 12f);
            // The image keeps a 640:250 ratio of the screen width less 12 dp. On a 1080 px wide
            // screen at density 3, pad is 36 px, the width is 1044 px and the height is (int)(1044
            // / 640 * 250) = 407 px.
            int itemWidth = DisplayUtils.getScreenWidth(context) - pad;
            int itemHeight = (int) (itemWidth / 640.0 * 250.0);

            ViewGroup.LayoutParams params = image.getLayoutParams();
            // If the image has no layout params yet, the height from the layout file stays.
            if(params != null)
                params.height = itemHeight;

            title = (TextView) v.findViewById(R.id.news_list_item_title);
            FontUtils.applyFont(context, title, FontUtils.condensedFontPath);
            DisplayUtils.setScaledTextSize(title, 35f);
        }
    }

    @Override
    public int getItemCount() {
        return news.size();
    }

    public void setClickListener(NewsClickListener clickListener){
        this.clickListener = clickListener;
    }
}
