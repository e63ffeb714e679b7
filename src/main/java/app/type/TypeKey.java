/*
 * A TypeHandler for Object.class that also carries a caller-given name.
 */
package app.type;

import types.TypeHandler;

public class TypeKey extends TypeHandler<Object> {
    protected final String name;

    public TypeKey(String name) {
        super(Object.class);
        this.name = name;
    }
}
