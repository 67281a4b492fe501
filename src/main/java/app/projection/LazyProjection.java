/*
 * Wraps a Projection so that it is passed to AppHolder.resolve only when invoke is called.
 */
package app.projection;

import app.render.Projection;

import app.function.Action;

class LazyProjection implements Action {
	private final Projection projection;
	
	@Override
	public Object invoke() {
		return AppHolder.resolve(projection);
	}
	
	public LazyProjection(Projection projection) {
		this.projection = projection;
	}
}
