/*
 * ORMLite persister that stores a Collection field as one serialized value, using
 * SqlType.SERIALIZABLE. Its validity check accepts only fields whose declared type is Collection
 * or a subtype of it.
 */
package com.pelrolor.db;

import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.SerializableType;

import java.lang.reflect.Field;
import java.util.Collection;

public class SerializableCollectionsType extends SerializableType {

    private static SerializableCollectionsType singleton;

    /**
     * Lazily made shared instance, returned by the static getSingleton that ORMLite calls on a
     * persister class.
     */
    public static SerializableCollectionsType getSingleton() {
        if (singleton == null) {
            singleton = new SerializableCollectionsType();
        }
        return singleton;
    }

    public SerializableCollectionsType() {
        // With no associated classes, this type is used only on fields that name it as their
        // persister.
        super(SqlType.SERIALIZABLE, new Class<?>[0]);
    }

    @Override
    public boolean isValidForField(Field field) {
        return Collection.class.isAssignableFrom(field.getType());
    }
}
