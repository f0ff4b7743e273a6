/*
 * Converts objects to and from byte arrays with standard Java serialization, so whole objects can
 * be kept as binary values; deserializeObject reverses serializeObject.
 */
package com.draroza.zenfolio.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DBUtils {

    /**
     * A null array gives null rather than an exception. The cast to T is unchecked, so a stored
     * object of another type fails with ClassCastException only where the caller uses the result.
     */
    public static <T> T deserializeObject(byte[] source) throws IOException, ClassNotFoundException {
        if (source != null) {
            ByteArrayInputStream byteArrayStream = new ByteArrayInputStream(source);
            ObjectInputStream objectStream = new ObjectInputStream(byteArrayStream);
            return (T) objectStream.readObject();
        } else {
            return null;
        }
    }

    /**
     * writeObject throws NotSerializableException if the object graph holds a type that is not
     * Serializable.
     */
    public static byte[] serializeObject(Object o) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(os);
        oos.writeObject(o);
        return os.toByteArray();
    }

}
