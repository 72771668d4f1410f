// Stands in for the sjj permission helper (sjj.permission.util.PermissionUtils), which no registry
// serves. It asks the platform: permissions already held are granted at once; otherwise the system
// dialog is shown through a headless fragment, whose result is passed to the callback.
package sjj.permission.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import sjj.permission.PermissionCallback;
import sjj.permission.model.Permission;

public final class PermissionUtils {
    private static final String FRAGMENT_TAG = "sjj.permission.request";
    private static final int REQUEST_CODE = 0x5e1;

    private PermissionUtils() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        String name = TextUtils.join(",", permissions);
        if (missing.isEmpty()) {
            callback.onGranted(new Permission(name, true));
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        fragment.request(name, missing.toArray(new String[0]), callback);
    }

    /**
     * Receives the answer to the system permission dialog for the activity it is added to.
     */
    public static class RequestFragment extends Fragment {
        private String name;
        private PermissionCallback callback;

        void request(String name, String[] permissions, PermissionCallback callback) {
            this.name = name;
            this.callback = callback;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            PermissionCallback cb = callback;
            callback = null;
            if (granted) {
                cb.onGranted(new Permission(name, true));
            } else {
                cb.onDenied(new Permission(name, false));
            }
        }
    }
}
