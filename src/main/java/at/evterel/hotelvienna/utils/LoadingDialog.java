/*
 * Wraps a LoadingDialogFragment so callers can show and dismiss one loading dialog per instance.
 * The constructor builds the fragment once; show adds it under a random tag, dismiss removes it
 * later on the UI thread, and the showing flag keeps the two in step. The activity is held weakly,
 * and if it is gone at construction the fragment is never built, so show, dismiss and setMessage
 * do nothing.
 */
package at.evterel.hotelvienna.utils;

import app.util.DialogUtils;
import app.ui.dialog.LoadingDialogFragment;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import at.evterel.hotelvienna.R;

import java.lang.ref.WeakReference;

public class LoadingDialog {

    private WeakReference<FragmentActivity> activityRef = null;
    private LoadingDialogFragment dialog = null;
    /**
     * True while the dialog is shown: show sets it and dismiss
     * clears it, which keeps show from adding the dialog twice.
     */
    private boolean showing = false;
    private String message = "";
    /**
     * A fresh UUID per instance gives several loading dialogs in one activity distinct fragment
     * tags.
     */
    private String dialogTag = "";
    private DismissListener dismissListener;

    public LoadingDialog(FragmentActivity fragmentActivity) {

        activityRef = new WeakReference<FragmentActivity>(fragmentActivity);
        dialogTag = AppUtils.generateUuid();
        setupDialog();
    }


    /**
     * message must not be null; an empty message is replaced by the default loading text.
     */
    public LoadingDialog(FragmentActivity fragmentActivity, String message) {

        activityRef = new WeakReference<FragmentActivity>(fragmentActivity);
        dialogTag = AppUtils.generateUuid();
        this.message = message;
        setupDialog();
    }


    private void setupDialog() {

        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        if (message.equals("")) {
            message = activityRef.get().getApplicationContext().getString(R.string.str_loading_message);
        }

        dialog = LoadingDialogFragment.newInstance(0, false, true);
        dialog.setMessage(message);
        dialog.setCancelable2(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessageColor(R.color.DARK_GRAY);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel bypasses dismiss(), so the flag is cleared here to let show work again.
                showing = false;
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }


    /**
     * Dismisses the dialog on the UI thread.
     */
    public void dismiss() {

        if (activityRef == null || activityRef.get() == null) {
            return;
        }

        // Posting to the decor view runs the work on the UI thread; the checks are repeated inside
        // because the activity may finish before the post runs.
        activityRef.get().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activityRef.get() != null && !activityRef.get().isFinishing() && activityRef.get().getSupportFragmentManager() != null) {
                        if (dialog != null) {
                            if (showing) {
                                // Allowing state loss keeps the dismissal from throwing once the
                                // activity has saved its state.
                                dialog.dismissAllowingStateLoss();
                                showing = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Reflects this instance's flag, not what the fragment manager holds.
     */
    public boolean isShowing() {
        return showing;
    }

    /**
     * Null is ignored, and the stored message field stays unchanged.
     */
    public void setMessage(String message) {
        if (dialog != null) {
            if (message != null) {
                dialog.setMessage(message);
            }
        }
    }


    /**
     * Shows the dialog.
     */
    public void show() {

        try {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            if (activityRef.get().isFinishing() || activityRef.get().getSupportFragmentManager() == null) {
                return;
            }
            if (dialog != null) {
                if (!showing) {
                    // showing is set right after this call, so a second show before display is
                    // ignored.
                    DialogUtils.showDialogSafely(activityRef.get(), dialog, dialogTag);
                    showing = true;

                }
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    public interface DismissListener {

        void onDismiss();
    }

}
