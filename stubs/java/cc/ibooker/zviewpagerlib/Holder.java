// Stands in for ZViewPager (cc.ibooker.zviewpagerlib.Holder), which no registry serves.
package cc.ibooker.zviewpagerlib;

import android.content.Context;
import android.view.View;

/**
 * Makes the view of one banner page and fills it with that page's data.
 */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
