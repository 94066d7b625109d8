/*
 * Lists nearby places as rows with a logo, title and address for an AdapterView. Rows are inflated
 * once and their views kept in a tagged holder. Each bind either loads the logo from its URL or
 * clears the image a recycled row may still show, then fills in the text fields.
 */
package at.evterel.hotelvienna.adapters;

import android.content.Context;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.util.FontUtils;
import app.util.ImageLoader;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.model2.NearbyItem;

import java.util.ArrayList;

public class LocationItemAdapter extends BaseAdapter {

    private ArrayList<NearbyItem> items;
    private Context context;

    public LocationItemAdapter(Context context, ArrayList<NearbyItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Swaps in a new list and asks the list view to redraw; since ids are positions, they follow
     * the new order.
     */
    public void setItems(ArrayList<NearbyItem> items) {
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
        LocationViewHolder holder = null;

        // First-use path: inflate the row, find its views, apply the default font to the row and
        // tag it with the holder.
        if(convertView == null){
            holder = new LocationViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_list_item, parent, false);

            holder.logo = (ImageView) convertView.findViewById(R.id.view_near_by_location_list_item_logo);
            holder.title = (TextView) convertView.findViewById(R.id.view_info_listview_item_Title);
            holder.address = (TextView) convertView.findViewById(R.id.view_info_listview_item_address);
            ImageView indicator = (ImageView) convertView.findViewById(R.id.view_near_by_location_list_item_indicator);

            // The font helper receives the row's root view rather than a single TextView.
            FontUtils.applyDefaultFont(context, convertView);

            convertView.setTag(holder);
        }else{
            holder = (LocationViewHolder) convertView.getTag();
        }

        // The logo loads only for non-null values matching a web URL pattern; otherwise the
        // logo a recycled row showed before is cleared.
        if (items.get(position).logoUrl != null && Patterns.WEB_URL.matcher(items.get(position).logoUrl).matches()) {
            ImageLoader.loadImage(context, items.get(position).logoUrl, holder.logo);
        } else {
            Glide.clear(holder.logo);
        }

        // Title and address are overwritten on each bind so a recycled row does not show the
        // previous place's text.
        holder.title.setText(items.get(position).title);
        holder.address.setText(items.get(position).address);

        return convertView;
    }

    private class LocationViewHolder {
        ImageView logo;
        TextView title;
        TextView address;
    }
}
