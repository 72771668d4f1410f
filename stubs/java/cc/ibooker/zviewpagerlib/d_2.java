// Stands in for ZViewPager (cc.ibooker.zviewpagerlib.OnItemClickListener, which the app names by
// its shrunk name d_2), which no registry serves.
package cc.ibooker.zviewpagerlib;

/**
 * Hears a tap on a banner page.
 */
public interface d_2 {
    void onItemClickListener(int position);
}
