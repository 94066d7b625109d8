/*
 * Runs the camera permission flow before opening a QR scanner screen: startScan checks the
 * permission, asks for it with a rationale if it is missing, and opens the scanner once it is
 * granted or already held. The activity is held weakly, and each step stops quietly if it has been
 * collected. The activity must pass its permission results to onRequestPermissionsResult, which
 * hands them to EasyPermissions so that the granted or denied callback runs.
 */
package at.evterel.hotelvienna.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import app.widget.ToastHelper;

import at.evterel.hotelvienna.R;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class CameraPermissionHandler implements EasyPermissions.PermissionCallbacks {

    private WeakReference<Activity> activityRef;

    public CameraPermissionHandler(Activity activity) {

        activityRef = new WeakReference<Activity>(activity);
    }

    private void requestCameraPermission() {

        if (activityRef == null || activityRef.get() == null) {
            return;
        }

        String[] params = {android.Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(activityRef.get(), params)) {
            openScanner();
        } else {
            EasyPermissions.requestPermissions(activityRef.get(), activityRef.get().getString(R.string.string_rationale_camera), 1000, params);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        // Shows the rationale text as a short toast; no new request is made.
        ToastHelper.showResourceShort(activityRef.get(), R.string.string_rationale_camera);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        openScanner();
    }

    private void openScanner() {

        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        // Implicit intent with a custom action; the scan result reaches the activity's
        // onActivityResult with request code 1000.
        Intent intent = new Intent("at.evterel.hotelvienna.SCAN");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        activityRef.get().startActivityForResult(intent, 1000);
        activityRef.get().overridePendingTransition(R.anim.slide_in_down, 0);

    }


    public void startScan() {

        requestCameraPermission();
    }

}
