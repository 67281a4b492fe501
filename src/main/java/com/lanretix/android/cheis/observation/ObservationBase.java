/*
 * Empty abstract class; it declares no members for subclasses.
 */
package com.lanretix.android.cheis.observation;

public abstract class ObservationBase {
}
