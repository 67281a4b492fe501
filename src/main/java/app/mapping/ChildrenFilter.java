/*
 * Adapts AppHolder.memberNeighbors to Traversal.Neighbors, passing the fixed enabled flag and the
 * value cast to MemberNode.
 */
package app.mapping;

import app.graph.Traversal;
import app.model.MemberNode;

class ChildrenFilter implements Traversal.Neighbors {

    private final boolean enabled;

    public ChildrenFilter(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final Iterable neighbors(Object value) {
        return AppHolder.memberNeighbors(this.enabled, (MemberNode)value);
    }
}
