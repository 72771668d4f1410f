// Stands in for ZViewPager (cc.ibooker.zviewpagerlib.OnItemClickListener), which no registry
// serves.
package cc.ibooker.zviewpagerlib;

/**
 * Hears a tap on a banner page.
 */
public interface OnItemClickListener {
    void onItemClickListener(int position);
}
