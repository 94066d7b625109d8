/*
 * Inflates whatever layout a subclass names through getLayoutId, keeps it in fragmentView for
 * subclasses, and makes the container visible.
 */
package at.evterel.hotelvienna.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class LayoutFragment extends Fragment {

    protected View fragmentView;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        fragmentView = inflater.inflate(getLayoutId(),container,false);
        container.setVisibility(View.VISIBLE);
        return fragmentView;
    }

}
