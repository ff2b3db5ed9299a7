/*
 * Converts between objects and JSON through one shared ObjectMapper. Its checked IOException is
 * turned into an unchecked IllegalArgumentException, so callers need no try block.
 */
package me.thisone.app.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON to and from objects; properties the classes lack are ignored, failures are thrown as
 * IllegalArgumentException.
 */
public class Jackson {
    /**
     * Configured once at class load and then reused; JSON properties without a matching field are
     * skipped instead of failing the read.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String toJsonString(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T> T fromJsonString(String json, Class<T> clazz) {
        try {
            return MAPPER.readValue(json, clazz);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
