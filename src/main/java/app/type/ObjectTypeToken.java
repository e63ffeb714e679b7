/*
 * Provides a TypeHandler bound to Object.class with no further state.
 */
package app.type;

import types.TypeHandler;

public class ObjectTypeToken extends TypeHandler<Object> {
    public ObjectTypeToken() {
        super(Object.class);
    }
}
