/*
 * Serializes an object graph into an in-memory byte array and reads it straight back, giving a
 * deep copy that shares no references with the source.
 */
package com.cyrarix.elementdefense.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies through Java serialization, so a save can flatten its copy while play goes on.
 */
public class GameStateIo {

    /** Transient fields of the copy are left at their defaults. */
    public static Object copy(Object source) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(source);
            // Closing flushes the object stream, so the byte array is complete before it is read.
            out.close();
            return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Any non-serializable object in the graph makes writeObject throw
            // NotSerializableException, an IOException, which surfaces here as an unchecked
            // exception.
            throw new IllegalStateException("Cannot copy " + source, e);
        }
    }
}
