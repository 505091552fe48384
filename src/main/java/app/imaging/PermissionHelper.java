/*
 * Asks an activity for storage read and write permissions. request uses REQUEST_CODE 112, so the
 * activity's permission-result callback has to match that code; the other entry points forward to
 * requestStoragePermission.
 */
package app.imaging;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for the storage permissions that are not yet granted.
 */
public class PermissionHelper {
    public static final int REQUEST_CODE = 112;
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static void request(Activity activity) {
        requestPermission(activity, REQUEST_CODE);
    }

    public static void requestPermission(Activity activity, int requestCode) {
        requestStoragePermission(activity, requestCode);
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
        // At the first permission that is missing, both permissions are requested together and the
        // loop returns, so only one request is made. When both are already granted, nothing is
        // requested and no result callback arrives.
        for (String permission : STORAGE) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, STORAGE, requestCode);
                return;
            }
        }
    }
}
