/*
 * Builds rounded-rect backgrounds in code: either one filled ShapeDrawable, or a StateListDrawable
 * with pressed, focused, enabled and disabled entries. Each state gets its own ShapeDrawable with
 * the same radii, wrapped in a one-layer LayerDrawable. States are added most specific first,
 * because StateListDrawable uses the first entry whose states all match the view.
 */
package app.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;

public class DrawableUtils {


    /**
     * cornerRadius is used for all eight outer corner radii of a filled round rect. Normal and
     * disabled states are transparent; pressed and focused show itemColor.
     */
    public static StateListDrawable createSelector(int itemColor, float cornerRadius) {

        // The eight values are x and y radii for the four outer corners; the null inset and inner
        // radii give a solid shape with no hole.
        ShapeDrawable defaultDrawable = new ShapeDrawable(new RoundRectShape(new float[]{cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius}, null, null));
        // The normal enabled state is fully transparent, so only the pressed or focused state
        // shows a fill.
        defaultDrawable.getPaint().setColor(ColorUtils.getTransparent());
        Drawable[] defaultDrawables = new Drawable[]{defaultDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(defaultDrawables);

        ShapeDrawable pressedDrawable = new ShapeDrawable(new RoundRectShape(new float[]{cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius}, null, null));
        pressedDrawable.getPaint().setColor(itemColor);
        Drawable[] pressedDrawables = new Drawable[]{pressedDrawable};
        LayerDrawable pressedLayerDrawable = new LayerDrawable(pressedDrawables);

        ShapeDrawable disModeDrawable = new ShapeDrawable(new RoundRectShape(new float[]{cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius}, null, null));
        // The disabled state is also transparent.
        disModeDrawable.getPaint().setColor(ColorUtils.getTransparent());
        Drawable[] disableDrawables = new Drawable[]{disModeDrawable};
        LayerDrawable disableLayerDrawable = new LayerDrawable(disableDrawables);

        StateListDrawable listDrawable = new StateListDrawable();
        // Pressed and focused share one drawable instance. Both also require enabled, so a
        // disabled view never shows itemColor even while pressed.
        listDrawable.addState(new int[]{android.R.attr.state_pressed,
                android.R.attr.state_enabled}, pressedLayerDrawable);

        listDrawable.addState(new int[]{android.R.attr.state_focused,
                android.R.attr.state_enabled}, pressedLayerDrawable);

        // This entry must come after the pressed and focused ones. Otherwise every enabled view
        // would match it first and never show the pressed look.
        listDrawable.addState(new int[]{android.R.attr.state_enabled}, layerDrawable);

        // A negative attribute means the state must be absent, so this entry matches disabled
        // views.
        listDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableLayerDrawable);

        return listDrawable;
    }


    /**
     * A round rect filled with color in every state, radius on all corners.
     */
    public static ShapeDrawable createRoundedBackground(int color, float radius) {
        // Arrays.fill gives the same eight equal radii that the literal arrays spell out in the
        // selectors.
        float[] radii = new float[8];
        Arrays.fill(radii, radius);
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
        drawable.getPaint().setColor(color);
        return drawable;
    }

    /**
     * Same state layout as createSelector, except that the enabled state is filled with
     * normalColor instead of transparent. Pressed and focused show pressedColor, and disabled
     * stays transparent.
     */
    public static StateListDrawable createTwoColorSelector(int normalColor,
                                                           int pressedColor, float cornerRadius) {
        ShapeDrawable defaultDrawable = new ShapeDrawable(new RoundRectShape(new float[]{cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius}, null, null));
        // normalColor fills the resting enabled state.
        defaultDrawable.getPaint().setColor(normalColor);
        Drawable[] defaultDrawables = new Drawable[]{defaultDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(defaultDrawables);

        ShapeDrawable pressedDrawable = new ShapeDrawable(new RoundRectShape(new float[]{cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius}, null, null));
        pressedDrawable.getPaint().setColor(pressedColor);
        Drawable[] pressedDrawables = new Drawable[]{pressedDrawable};
        LayerDrawable pressedLayerDrawable = new LayerDrawable(pressedDrawables);

        ShapeDrawable disModeDrawable = new ShapeDrawable(new RoundRectShape(new float[]{cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius}, null, null));
        // The disabled state is transparent, so a disabled view shows neither color.
        disModeDrawable.getPaint().setColor(ColorUtils.getTransparent());
        Drawable[] disableDrawables = new Drawable[]{disModeDrawable};
        LayerDrawable disableLayerDrawable = new LayerDrawable(disableDrawables);

        StateListDrawable listDrawable = new StateListDrawable();
        // Pressed and focused share one drawable, and both need enabled.
        listDrawable.addState(new int[]{android.R.attr.state_pressed,
                android.R.attr.state_enabled}, pressedLayerDrawable);

        listDrawable.addState(new int[]{android.R.attr.state_focused,
                android.R.attr.state_enabled}, pressedLayerDrawable);

        // This must come after the pressed and focused entries, or pressedColor would never be
        // shown.
        listDrawable.addState(new int[]{android.R.attr.state_enabled}, layerDrawable);

        listDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableLayerDrawable);

        return listDrawable;
    }

}
