/*
 * Shared base for the app's dialog fragments: it adds and later removes a blurred overlay over the
 * host activity, applies cancel and window-animation settings to the dialog, sets background
 * dimming when shown, and forwards cancel and dismiss events to optional listeners. Subclasses set
 * blurBackground and dimBackground before calling super.onCreate, because onCreate reads them. The
 * overlay is tagged with the fragment tag and removed by that tag in onDestroy. showLoading spins
 * a given view and notifies the callback.
 */
package app.ui.dialog;

import app.util.AppLogger;
import app.util.ViewUtils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
    protected View loadingView = null;

    public interface Callback {
        void onReady();
    }

    /**
     * Rotates the view about its centre through 36000 degrees, that is 100 turns, with linear
     * interpolation for a steady speed; showLoading's 100000 ms duration gives one turn per
     * second, repeated forever.
     */
    private void startRotateAnimation(View v, long duration, int repeatCount, int repeatMode) {
        final AnimationSet animSet = new AnimationSet(true);
        final RotateAnimation rotate = new RotateAnimation(0, 36000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(duration);
        rotate.setRepeatCount(repeatCount);
        rotate.setRepeatMode(repeatMode);
        final LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        animSet.addAnimation(rotate);
        animSet.setInterpolator(lin);
        v.startAnimation(animSet);
    }

    /**
     * Fires the callback before starting the spin; loadingView must be non-null because the
     * animation is started on it.
     */
    public void showLoading(View loadingView) {
        if (callback != null) {
            callback.onReady();
        }

        this.loadingView = loadingView;
        startRotateAnimation(loadingView, 100000L, Animation.INFINITE, Animation.RESTART);
    }


    protected DialogInterface.OnCancelListener cancelListener = null;
    protected DialogInterface.OnDismissListener dismissListener = null;
    protected DialogInterface.OnShowListener showListener = null;

    protected Callback callback = null;
    protected ViewGroup decorView = null;
    /**
     * Both default to true; subclasses overwrite them from their arguments before the base
     * onCreate runs.
     */
    protected boolean blurBackground = true, dimBackground = true;
    /**
     * -1 keeps the theme's window animations.
     */
    protected int animationRes = -1;
    /**
     * Applied to the dialog in onCreate and onCreateDialog, so changes made after the dialog
     * exists have no effect.
     */
    protected boolean cancelable = true, cancelOnTouchOutside = true;

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The caller's listener runs before the DialogFragment handling.
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }

        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The overlay goes on the activity's decor view, tagged with getTag(), so onDestroy can
        // find and remove exactly this dialog's overlay.
        if (blurBackground) {
            decorView = (ViewGroup) getActivity().getWindow().getDecorView();

            if (decorView != null) {
                final ViewUtils.BlurOverlayBuilder overlayBuilder = ViewUtils.builder(getActivity().getApplicationContext(), getTag());
                overlayBuilder.withFade();
                overlayBuilder.withBlur();
                overlayBuilder.withRadius(10);
                overlayBuilder.withSampling(8);
                overlayBuilder.show(decorView);
            }
        }

        setCancelable(cancelable);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (dialog != null) {
            if (animationRes != -1 && dialog.getWindow() != null) {
                dialog.getWindow().setWindowAnimations(animationRes);
                dialog.getWindow().getAttributes().windowAnimations = animationRes;
            }

            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);

            if (this.showListener != null) {
                dialog.setOnShowListener(this.showListener);
            }
        }

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the overlay added in onCreate, found by the same tag.
        if (decorView != null && blurBackground) {
            ViewUtils.removeViewByTag(decorView, getTag());
        }

        decorView = null;
        final String tag = getTag();
        AppLogger.info(BaseDialogFragment.class, "onDestroy() tag:" + tag);
    }

    @Override
    public void onDestroyView() {
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // Clear the dismiss message before the view is destroyed
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialog);
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();

        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                final WindowManager.LayoutParams lp = window.getAttributes();
                // Dim is 0.6 when dimBackground is set and 0 otherwise; FLAG_DIM_BEHIND is always
                // set, so with 0 the window behind stays undimmed.
                lp.dimAmount = dimBackground ? 0.6f : 0.0f;
                lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(lp);
            }
        }
    }

    /**
     * Only stores the flag; onCreate and onCreateDialog apply it, so call this before the dialog
     * is shown.
     */
    public void setCancelable2(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Stored and applied in onCreateDialog, so it must be called before showing.
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        this.cancelOnTouchOutside = cancel;
    }
}
