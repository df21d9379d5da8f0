/*
 * Stores any Serializable value in a preference as text. Java serialization produces bytes, Base64
 * turns them into a string, and load reverses both steps. The inherited PreferenceValue decides
 * when load and save run, and the two static helpers can be used on their own.
 */
package by.dalviria.shared.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import by.dalviria.shared.observable.Maybe;

/**
 * Serializable shared preference storage
 * Use it to easy store serializable pojo instances
 *
 */
public class SerializedPreference<Type extends Serializable> extends PreferenceValue<Type> {
    public SerializedPreference(final Context context, final String key, final Type defaultValue) {
        // With revision 1, a stored value that has no revision record is replaced by the default
        // on the first get.
        this(context, key, 1, defaultValue);
    }

    public SerializedPreference(final Context context, final String key, final int revision, final Type defaultValue) {
        super(context, key, revision, defaultValue);
    }

    public static String serialize(final Serializable value) {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            final ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(value);
            final byte[] bytes = bos.toByteArray();
            bos.close();

            return new String(Base64.encode(bytes));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only when serialization throws, for example on a non-serializable field, and
        // save then stores null.
        return null;
    }

    public static Object deserialize(final String value) {
        try {
            final ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value)));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure, including corrupt text or a missing class, yields null, which load replaces
        // with the default.
        return null;
    }

    @Override
    protected Type load(final SharedPreferences preferences, final String key, final Type defaultValue) {
        final String serialized = preferences.getString(key, null);
        return serialized == null ? defaultValue : (Type)Maybe.ofNullable((Serializable)deserialize(serialized)).orElse(defaultValue);
    }

    @Override
    protected void save(final SharedPreferences.Editor editor, final String key, final Type value) {
        if (value != null) {
            editor.putString(key, serialize(value));
        } else {
            // Putting null is equivalent to removing the key, which load reads as absent and
            // answers with the default.
            editor.putString(key, null);
        }
    }
}
