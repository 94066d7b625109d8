/*
 * Creates alert and loading dialog fragments with their options, and shows a dialog fragment under
 * a tag by posting the work to the activity's decor view. showDialogSafely removes any fragment
 * already registered under the same tag before showing the new one, so one dialog at a time holds
 * that tag.
 */
package app.util;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.ui.dialog.AlertDialogFragment;
import app.ui.dialog.BaseDialogFragment;
import app.ui.dialog.LoadingDialogFragment;

public class DialogUtils {

    /**
     * The message is empty because the given view is set as the dialog's content instead.
     */
    public static AlertDialogFragment createDialogWithView(int icon, String title, View view, boolean cancelable, boolean cancelableOutside) {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(icon, title, "", cancelable, cancelableOutside);
        dialog.setContentView(view);

        return dialog;
    }


    public static AlertDialogFragment createDialog(int icon, String title, String message, boolean cancelable, boolean cancelableOutside) {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(icon, title, message, cancelable, cancelableOutside);

        return dialog;
    }


    /**
     * Icon and message are set on the instance after newInstance, which receives only the
     * orientation and the cancel flags.
     */
    public static LoadingDialogFragment createLoadingDialog(int orientation, int iconRes, String message, boolean cancelable, boolean cancelableOutside) {
        LoadingDialogFragment dialog = LoadingDialogFragment.newInstance(orientation, cancelable, cancelableOutside);
        dialog.setIconRes(iconRes);
        dialog.setMessage(message);

        return dialog;
    }


    /**
     * Does nothing when activity is null or the dialog is already added; activity must be a
     * FragmentActivity, and a failed cast is caught and printed here.
     */
    public static void showDialogSafely(final Activity activity, final BaseDialogFragment dialog, final String tag) {
        if (activity != null && !dialog.isAdded()) {
            try {
                final FragmentActivity fragmentActivity = ((FragmentActivity) activity);
                // Posting defers the transaction to the UI thread's queue; exceptions thrown
                // inside run() happen later and are not caught by this try.
                fragmentActivity.getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {

                        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
                        Fragment existingFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(tag);
                        if (existingFragment != null) {
                            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                            // This commit finishes the transaction, so dialog.show below gets a
                            // new one.
                            fragmentTransaction.remove(existingFragment).addToBackStack(null).commit();
                            fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
                        }

                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        dialog.show(fragmentTransaction, tag);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
