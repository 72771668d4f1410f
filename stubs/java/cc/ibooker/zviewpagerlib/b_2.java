// Stands in for ZViewPager (cc.ibooker.zviewpagerlib.Holder, which the app names by its shrunk
// name b_2), which no registry serves.
package cc.ibooker.zviewpagerlib;

import android.content.Context;
import android.view.View;

/**
 * Makes the view of one banner page and fills it with that page's data.
 */
public interface b_2<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
