/*
 * Supplies the empty-view layout to LayoutFragment for contentless fragments.
 */
package at.evterel.hotelvienna.views;

import at.evterel.hotelvienna.R;

public abstract class EmptyFragment extends LayoutFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.view_empty;
    }



}
