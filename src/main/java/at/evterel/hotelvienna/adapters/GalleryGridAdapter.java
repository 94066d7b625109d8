/*
 * Lays out a gallery as list rows of up to three images. Each GalleryItem supplies one row, and
 * its title, subtitle and caption fields carry the image URLs for the first, second and third
 * slots. Even rows use the type 1 layout and odd rows the type 2 layout; getViewTypeCount and
 * getItemViewType tell the ListView this, so a recycled view always comes from a row of the same
 * type. Tapping an image reports a flattened image index to the listener, computed as the row
 * position times three plus the slot number.
 */
package at.evterel.hotelvienna.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.util.DeviceUtils;
import app.util.ImageLoader;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.views.gallery.list.GalleryItem;

import java.util.List;

public class GalleryGridAdapter extends BaseAdapter {

    private List<GalleryItem> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The listener is read when a tap happens, not at bind time, so it can be set or replaced
     * after rows are already shown.
     */
    private GalleryImageClickListener listener;

    public GalleryGridAdapter(Context context, List<GalleryItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }

    public void setListener(GalleryImageClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<GalleryItem> items) {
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

    /**
     * Two types are declared to match getItemViewType; the list then keeps a separate recycle pool
     * per type, which lets getView cast the recycled tag without checking the layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * For example, positions 0 and 2 map to type 0, and positions 1 and 3 map to type 1.
     */
    @Override
    public int getItemViewType(int position) {
        // Rows alternate between the two row layouts
        return (position % 2 == 0 ? 0 : 1);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The type decides which layout is inflated, which holder variable is filled and which
        // branch binds below.
        final int type = getItemViewType(position);

        // Only the holder matching the type is assigned; the other stays null and is not touched
        // on this call.
        GalleryRowHolder holder1 = null;
        GalleryRowHolder holder2 = null;

        // New rows inflate the layout for their type and cache its three image views in a tagged
        // holder; both layouts must define all three image ids.
        if (convertView == null) {
            switch (type) {
                case 0:
                    holder1 = new GalleryRowHolder();

                    convertView = inflater.inflate(R.layout.view_gallery_list_item_type_1, parent, false);

                    holder1.image1 = (ImageView) convertView.findViewById(R.id.view_gallery_listView_item_type_1_image_1);
                    holder1.image2 = (ImageView) convertView.findViewById(R.id.view_gallery_listView_item_type_1_image_2);
                    holder1.image3 = (ImageView) convertView.findViewById(R.id.view_gallery_listView_item_type_1_image_3);

                    convertView.setTag(holder1);
                    break;
                case 1:
                    holder2 = new GalleryRowHolder();

                    convertView = inflater.inflate(R.layout.view_gallery_list_item_type_2, parent, false);

                    holder2.image1 = (ImageView) convertView.findViewById(R.id.view_gallery_listView_item_type_2_image_1);
                    holder2.image2 = (ImageView) convertView.findViewById(R.id.view_gallery_listView_item_type_2_image_2);
                    holder2.image3 = (ImageView) convertView.findViewById(R.id.view_gallery_listView_item_type_2_image_3);

                    convertView.setTag(holder2);
                    break;
            }
        } else {
            // Recycled rows reuse the holder from the tag; the two declared view types ensure the
            // tag came from a row with the same layout.
            switch (type) {
                case 0:
                    holder1 = (GalleryRowHolder) convertView.getTag();
                    break;
                case 1:
                    holder2 = (GalleryRowHolder) convertView.getTag();
                    break;
            }
        }

        // Each item is one row, so getCount gives the number of rows, not the number of images.
        GalleryItem item = items.get(position);

        switch (type) {
            case 0:
                // A slot is hidden when its URL is empty or a single space; otherwise the image
                // loads with a placeholder and gets a click handler.
                if (item.title.equals("") || item.title.equals(" ")) {
                    holder1.image1.setVisibility(View.GONE);
                } else {
                    holder1.image1.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageWithPlaceholder(context, item.title, holder1.image1, R.mipmap.image_placeholder);
                    // The holder is copied into a final local so the anonymous click listener can
                    // capture it.
                    final GalleryRowHolder holder = holder1;
                    holder1.image1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        // Taps flagged by DeviceUtils.isDoubleClick are ignored before they reach
                        // the listener.
                        if (DeviceUtils.isDoubleClick()) return;

                            if (listener != null) {
                                // The first slot of row n is image 3n, so row 4 reports 12.
                                listener.onImageClick(holder.image1, position * 3);
                            }
                        }
                    });
                }
                if (item.subtitle.equals("") || item.subtitle.equals(" ")) {
                    holder1.image2.setVisibility(View.GONE);
                } else {
                    holder1.image2.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageWithPlaceholder(context, item.subtitle, holder1.image2, R.mipmap.image_placeholder);
                    final GalleryRowHolder holder = holder1;
                    holder1.image2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        if (DeviceUtils.isDoubleClick()) return;

                            if (listener != null) {
                                // The second slot reports 3n + 1, so row 4 gives 13.
                                listener.onImageClick(holder.image2, position * 3 + 1);
                            }
                        }
                    });
                }
                if (item.caption.equals("") || item.caption.equals(" ")) {
                    holder1.image3.setVisibility(View.GONE);
                } else {
                    holder1.image3.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageWithPlaceholder(context, item.caption, holder1.image3, R.mipmap.image_placeholder);
                    final GalleryRowHolder holder = holder1;
                    holder1.image3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        if (DeviceUtils.isDoubleClick()) return;

                            if (listener != null) {
                                // The third slot reports 3n + 2, so row 4 gives 14; the numbering
                                // counts three slots per row whether or not a slot is hidden.
                                listener.onImageClick(holder.image3, position * 3 + 2);
                            }
                        }
                    });
                }
                break;
            // Odd rows bind the same way as even rows, only into the type 2 layout's views, and
            // use the same index formula.
            case 1:

                if (item.title.equals("") || item.title.equals(" ")) {
                    holder2.image1.setVisibility(View.GONE);
                } else {
                    holder2.image1.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageWithPlaceholder(context, item.title, holder2.image1, R.mipmap.image_placeholder);
                    final GalleryRowHolder holder = holder2;
                    holder2.image1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        if (DeviceUtils.isDoubleClick()) return;

                            if (listener != null) {
                                listener.onImageClick(holder.image1, position * 3);
                            }
                        }
                    });
                }
                if (item.subtitle.equals("") || item.subtitle.equals(" ")) {
                    holder2.image2.setVisibility(View.GONE);
                } else {
                    holder2.image2.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageWithPlaceholder(context, item.subtitle, holder2.image2, R.mipmap.image_placeholder);
                    final GalleryRowHolder holder = holder2;
                    holder2.image2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        if (DeviceUtils.isDoubleClick()) return;

                            if (listener != null) {
                                listener.onImageClick(holder.image2, position * 3 + 1);
                            }
                        }
                    });
                }

                if (item.caption.equals("") || item.caption.equals(" ")) {
                    holder2.image3.setVisibility(View.GONE);
                } else {
                    holder2.image3.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageWithPlaceholder(context, item.caption, holder2.image3, R.mipmap.image_placeholder);
                    final GalleryRowHolder holder = holder2;
                    holder2.image3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        if (DeviceUtils.isDoubleClick()) return;

                            if (listener != null) {
                                listener.onImageClick(holder.image3, position * 3 + 2);
                            }
                        }
                    });
                }
                break;
        }

        return convertView;
    }

    /**
     * Both row layouts share this holder, since each holds exactly three image views.
     */
    private static class GalleryRowHolder {
        ImageView image1;
        ImageView image2;
        ImageView image3;
    }

    public interface GalleryImageClickListener {
        void onImageClick(View view, int position);
    }
}
