/*
 * Immutable value object wrapping one non-null string. Two instances are equal exactly when their
 * strings are equal, and hashCode derives from the same string, so equal tags hash alike.
 */
package app.names;

import com.google.android.datatransport.cct.Toj.yxVz;

public final class TagName {
    private final String name;

    private TagName(String name) {
        // Rejecting null here lets equals and hashCode dereference name without checks.
        if (name == null) throw new NullPointerException("name is null");
        this.name = name;
    }

    /**
     * Returns a tag name with the given non-null name.
     */
    public static TagName of(String name) {
        return new TagName(name);
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof TagName)) {
            return false;
        } else {
            TagName otherName = (TagName) other;
            return this.name.equals(otherName.name);
        }
    }

    @Override
    public int hashCode() {
        // XOR with a fixed constant still gives equal names equal hashes.
        return name.hashCode() ^ 1000003;
    }

    @Override
    public String toString() {
        return yxVz.NgYYJMDRMhvrPI + name + "\"}";
    }
}
