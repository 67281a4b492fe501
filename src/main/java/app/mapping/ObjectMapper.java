/*
 * Exposes AppHolder.map as a ResultCallback by casting each value to ApiError; a shared instance
 * is kept statically.
 */
package app.mapping;

import app.functions.ResultCallback;

import app.model.ApiError;

class ObjectMapper implements ResultCallback {
    public static final ObjectMapper instance = new ObjectMapper();
    public ObjectMapper() { }

    @Override
    public final Object invoke(Object value) {
        return AppHolder.map((ApiError)value);
    }
}
