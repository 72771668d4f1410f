// Stands in for the sjj permission helper (sjj.permission.PermissionCallback), which no registry
// serves.
package sjj.permission;

import sjj.permission.model.Permission;

/**
 * Hears once per request whether every asked permission was granted.
 */
public interface PermissionCallback {
    void onGranted(Permission permission);

    void onDenied(Permission permission);
}
