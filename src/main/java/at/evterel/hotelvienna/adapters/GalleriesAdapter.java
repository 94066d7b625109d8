/*
 * Feeds a list of galleries to an AdapterView, each row showing up to three preview images, a
 * title and a text. Views are looked up once per inflated row and cached in a tagged holder. Each
 * bind then shows or hides the three image slots independently and loads the non-blank ones with a
 * placeholder.
 */
package at.evterel.hotelvienna.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.FontUtils;
import app.util.ImageLoader;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.views.gallery.galleries.GalleriesItem;

import java.util.ArrayList;

public class GalleriesAdapter extends BaseAdapter {

    Context context;
    private ArrayList<GalleriesItem> items;
    /**
     * The inflater is created once from the constructor context and reused for every new row.
     */
    private LayoutInflater inflater;

    public GalleriesAdapter(Context context, ArrayList<GalleriesItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }

    public void setItems(ArrayList<GalleriesItem> items) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleriesViewHolder holder;
        // A holder is created only for freshly inflated rows and stored as the tag; recycled rows
        // get it back from the tag.
        if (convertView == null) {
            holder = new GalleriesViewHolder();

            convertView = inflater.inflate(R.layout.view_galleries_list_item, parent, false);

            holder.image1 = (ImageView) convertView.findViewById(R.id.view_galleries_listView_item_image_1);
            holder.image2 = (ImageView) convertView.findViewById(R.id.view_galleries_listView_item_image_2);
            holder.image3 = (ImageView) convertView.findViewById(R.id.view_galleries_listView_item_image_3);
            holder.title = (TextView) convertView.findViewById(R.id.view_galleries_listView_item_title);
            FontUtils.applyFont(context, holder.title, FontUtils.condensedFontPath);
            holder.text = (TextView) convertView.findViewById(R.id.view_galleries_listView_item_text);
            FontUtils.applyDefaultFont(context, holder.text);
            convertView.setTag(holder);
        } else {
            holder = (GalleriesViewHolder) convertView.getTag();
        }

        GalleriesItem item = items.get(position);

        // A URL that is empty or a single space counts as missing and hides the slot; any other
        // string, including other whitespace, goes to the loader. Visibility is set in both
        // branches so a recycled row does not keep the previous gallery's state.
        if (item.image1.equals("") || item.image1.equals(" ")) {
            holder.image1.setVisibility(View.GONE);
        } else {
            holder.image1.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithPlaceholder(context, item.image1, holder.image1, R.mipmap.image_placeholder);
        }

        // The second slot uses the same blank rule and is checked independently, so any mix of the
        // three slots can be shown.
        if (item.image2.equals("") || item.image2.equals(" ")) {
            holder.image2.setVisibility(View.GONE);
        } else {
            holder.image2.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithPlaceholder(context, item.image2, holder.image2, R.mipmap.image_placeholder);
        }

        if (item.image3.equals("") || item.image3.equals(" ")) {
            holder.image3.setVisibility(View.GONE);
        } else {
            holder.image3.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithPlaceholder(context, item.image3, holder.image3, R.mipmap.image_placeholder);
        }

        // Title and text are set on every bind, overwriting whatever a recycled row held.
        holder.title.setText(item.title);
        holder.text.setText(item.text);

        return convertView;
    }

    private static class GalleriesViewHolder {
        ImageView image1;
        ImageView image2;
        ImageView image3;
        TextView title;
        TextView text;
    }
}
