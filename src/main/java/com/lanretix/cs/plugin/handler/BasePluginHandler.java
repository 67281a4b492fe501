/*
 * Abstract base type with no members of its own to inherit.
 */
package com.lanretix.cs.plugin.handler;

public abstract class BasePluginHandler {
}
