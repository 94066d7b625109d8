package at.evterel.hotelvienna.views;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the views a section fragment inflates into its container; each subclass overrides the
 * steps it has.
 */
public abstract class AbstractPlaceholder{

    protected void initViews(FragmentActivity activity, View container) {
    }

    protected void bindViews(FragmentActivity activity, View container) {
    }

    protected void setUpList() {
    }

    protected void openMap() {
    }

    protected void removeViews() {
    }

    protected void refresh(FragmentActivity activity, View container) {
    }
}
