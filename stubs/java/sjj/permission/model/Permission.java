// Stands in for the sjj permission helper (sjj.permission.model.Permission), which no registry
// serves.
package sjj.permission.model;

/**
 * The outcome of one request: the permissions asked for (comma separated) and whether all were
 * granted.
 */
public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
