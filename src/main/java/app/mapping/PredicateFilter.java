/*
 * Exposes AppHolder.matches as a ResultCallback, passing the fixed enabled flag with each value
 * cast to MemberNode.
 */
package app.mapping;

import app.functions.ResultCallback;

import app.model.MemberNode;

class PredicateFilter implements ResultCallback {
    private final boolean enabled;
    public PredicateFilter(boolean enabled) { this.enabled = enabled; }

    @Override
    public final Object invoke(Object value) {
        return AppHolder.matches(enabled, (MemberNode)value);
    }
}
