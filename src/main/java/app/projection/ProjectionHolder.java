/*
 * An object that can be rendered and disposed of, and that exposes the Projection it holds.
 */
package app.projection;

import app.render.Projection;
import app.render.Renderable;

import app.lifecycle.Disposable;

public interface ProjectionHolder extends Renderable, Disposable {
	Projection getProjection();
}
