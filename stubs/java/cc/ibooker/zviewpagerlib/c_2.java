// Stands in for ZViewPager (cc.ibooker.zviewpagerlib.HolderCreator, which the app names by its
// shrunk name c_2), which no registry serves.
package cc.ibooker.zviewpagerlib;

/**
 * Makes a new holder for each banner page.
 */
public interface c_2<H> {
    H createHolder();
}
