// Stands in for ZViewPager (cc.ibooker.zviewpagerlib.HolderCreator), which no registry serves.
package cc.ibooker.zviewpagerlib;

/**
 * Makes a new holder for each banner page.
 */
public interface HolderCreator<H> {
    H createHolder();
}
