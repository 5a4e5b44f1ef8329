// Stand-in for the support library's media router (mediarouter-v7 28): the set of control
// categories a route must support.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class MediaRouteSelector {

    public static final MediaRouteSelector EMPTY = new MediaRouteSelector(Collections.<String>emptySet());

    private final Set<String> controlCategories;

    private MediaRouteSelector(Set<String> controlCategories) {
        this.controlCategories = controlCategories;
    }

    public List<String> getControlCategories() {
        return new ArrayList<>(controlCategories);
    }

    public boolean hasControlCategory(String category) {
        return controlCategories.contains(category);
    }

    public boolean isEmpty() {
        return controlCategories.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaRouteSelector
                && controlCategories.equals(((MediaRouteSelector) o).controlCategories);
    }

    @Override
    public int hashCode() {
        return controlCategories.hashCode();
    }

    public static final class Builder {
        private final Set<String> controlCategories = new LinkedHashSet<>();

        public Builder addControlCategory(String category) {
            // A null category is accepted here, while the library's builder throws
            // IllegalArgumentException for it.
            controlCategories.add(category);
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new LinkedHashSet<>(controlCategories));
        }
    }
}
