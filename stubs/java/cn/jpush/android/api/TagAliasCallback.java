// Stands in for the JPush SDK (cn.jpush.android.api.TagAliasCallback), which no registry serves.
package cn.jpush.android.api;

import java.util.Set;

/**
 * Hears whether setting an alias or tags succeeded (responseCode 0).
 */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
