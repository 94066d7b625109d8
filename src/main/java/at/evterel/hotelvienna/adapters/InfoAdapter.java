/*
 * Shows a list of info entries, each as an icon from a drawable resource and a title text, reusing
 * recycled rows through a holder stored as the view's tag.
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

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.views.info.InfoItem;

import java.util.List;

public class InfoAdapter extends BaseAdapter {
    /**
     * Only the constructor sets this list; the class has no setter, so showing a different list
     * needs a new adapter.
     */
    private List<InfoItem> items = null;
    private Context context;

    public InfoAdapter(Context context, List<InfoItem> items) {
        this.context = context;
        this.items = items;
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
        InfoViewHolder holder = null;
        // Views are found and the default font applied only when a row is first inflated.
        if (convertView == null) {
            holder = new InfoViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.view_info_list_item, parent, false);

            holder.icon = (ImageView) convertView.findViewById(R.id.view_info_listview_item_icon);
            holder.text = (TextView) convertView.findViewById(R.id.view_info_listview_item_text);
            FontUtils.applyDefaultFont(context, holder.text);
            convertView.setTag(holder);
        } else {
            holder = (InfoViewHolder) convertView.getTag();
        }

        // iconRes is a resource id set directly on the ImageView, so no image loader is involved,
        // unlike the URL-based images in the other adapters.
        holder.icon.setImageResource(items.get(position).iconRes);
        holder.text.setText(items.get(position).title);

        return convertView;
    }

    private static class InfoViewHolder {
        ImageView icon;
        TextView text;
    }
}
