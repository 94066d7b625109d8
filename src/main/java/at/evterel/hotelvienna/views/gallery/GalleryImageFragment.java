/*
 * Shows a single gallery image in a full-page ImageView. The path is passed from newInstance
 * through the fragment arguments to onCreate, and onViewCreated hands it to ImageLoader with a
 * placeholder image.
 */
package at.evterel.hotelvienna.views.gallery;

import app.util.ImageLoader;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import at.evterel.hotelvienna.R;

public class GalleryImageFragment extends Fragment {

    private String imagePath = "";

    private View rootView = null;

    /**
     * Create a new instance showing the image at the given path.
     */
    public static GalleryImageFragment newInstance(String imgPath) {
        GalleryImageFragment fragment = new GalleryImageFragment();

        Bundle args = new Bundle();
        // Arguments are restored when the framework recreates the fragment, which is why the path
        // travels here instead of through a constructor.
        args.putString("imgPath", imgPath);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // image path
        imagePath = getArguments().getString("imgPath");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_gallery_details_view, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageView = rootView.findViewById(R.id.view_gallery_details_view_image_view);

        // Null, empty and single-space paths are skipped, which leaves the ImageView as it was
        // inflated.
        if (imagePath != null && !imagePath.equals("") && !imagePath.equals(" ")) {
            ImageLoader.loadImageWithCacheOption(getActivity().getApplicationContext(), imagePath, imageView, R.mipmap.image_placeholder, false);
        }
    }


}
