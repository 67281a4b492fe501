/*
 * Adapts AppHolder.parameterNeighbors to Traversal.Neighbors by casting each value to
 * ParameterNode, with a shared static instance.
 */
package app.mapping;

import app.graph.Traversal;
import app.model.ParameterNode;

class IterableMapper implements Traversal.Neighbors {
    public static final IterableMapper instance = new IterableMapper();
    public IterableMapper() { }
    @Override
    public final Iterable neighbors(Object args) {
        return AppHolder.parameterNeighbors((ParameterNode)args);
    }
}
