/*
 * Wraps one Jackson ObjectMapper, set up once in the constructor, that turns JSON strings or trees
 * into typed values and turns values back into strings. Every typed read goes through the two
 * fromJson methods that take a TypeReference. The Class overloads first wrap the class with
 * typeReference, and the alias methods pass their arguments on unchanged. On those read paths, a
 * null string or a null, JSON-null or missing node gives null rather than an error. Each
 * IOException Jackson raises comes back as the unchecked JsonParseException, with the input text
 * or value in its message.
 */
package com.qualeto.common.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * The app's one JSON mapper: a Jackson ObjectMapper with the names its callers use.
 * fromJson = readValue = parse; readField = fromJsonField = readNodeValue = fromJson(node, type, field);
 * toJson = writeValueAsString; typeReference = createTypeReference.
 */
public class JacksonMapper {

    /**
     * Only the constructor configures this mapper. getObjectMapper returns this same instance, so
     * any setting changed through it also applies to every later call on this wrapper.
     */
    private final ObjectMapper objectMapper;

    /**
     * @param failOnUnknownProperties whether a JSON property the class lacks is an error
     * @param useFields               whether fields are read and written directly, whatever their visibility
     */
    public JacksonMapper(boolean failOnUnknownProperties, boolean useFields) {
        objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, failOnUnknownProperties);
        // With FAIL_ON_EMPTY_BEANS off, a type with no detected properties is written as {}
        // instead of failing. For example, with useFields true, a class that has only getters
        // detects nothing.
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        if (useFields) {
            // The order matters. ALL is set to NONE first, and then FIELD and CREATOR are opened
            // to ANY. Setting ALL afterwards would hide fields again. The result is that getters,
            // setters and is-getters are ignored, while fields of any visibility are read and
            // written.
            objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
            objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
            objectMapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);
        }
    }

    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    /**
     * The override returns the given Class. javaType then builds the type from that class rather
     * than from the type variable V, which is what the anonymous subclass's generic superclass
     * names.
     */
    public static <V> TypeReference<V> typeReference(final Class<V> type) {
        return new TypeReference<V>() {
            @Override
            public Type getType() {
                return type;
            }
        };
    }

    public static <V> TypeReference<V> createTypeReference(Class<V> type) {
        return typeReference(type);
    }

    /**
     * Resolving through this mapper's TypeFactory keeps the full generic type of a TypeReference
     * subclass. For example, List<Foo> keeps Foo as its element type rather than reading elements
     * as plain maps.
     */
    private JavaType javaType(TypeReference<?> type) {
        return objectMapper.getTypeFactory().constructType(type.getType());
    }

    /**
     * A null json returns null before Jackson is reached. Any other failure, including malformed
     * text or a type mismatch, is rethrown with the target type and the whole input text in the
     * message.
     */
    public <V> V fromJson(String json, TypeReference<V> type) throws JsonParseException {
        if (json == null) {
            return null;
        }
        try {
            return objectMapper.readValue(json, javaType(type));
        } catch (IOException e) {
            throw new JsonParseException("Fail to parse " + type.getType() + " from json: " + json, e);
        }
    }

    public <V> V fromJson(String json, Class<V> type) throws JsonParseException {
        return fromJson(json, typeReference(type));
    }

    public <V> V fromJson(JsonNode node, TypeReference<V> type) throws JsonParseException {
        // A Java null, a JSON null node and a missing node (what JsonNode.path gives for an absent
        // field) all count as no value. treeAsTokens then reads the tree as a token stream,
        // without writing it out to a string first.
        if (node == null || node.isNull() || node.isMissingNode()) {
            return null;
        }
        try {
            return objectMapper.readValue(objectMapper.treeAsTokens(node), javaType(type));
        } catch (IOException e) {
            throw new JsonParseException("Fail to parse " + type.getType() + " from json: " + node, e);
        }
    }

    public <V> V fromJson(JsonNode node, Class<V> type) throws JsonParseException {
        return fromJson(node, typeReference(type));
    }

    /**
     * Reads the field of the given name of node; null when node or the field is absent.
     */
    public <V> V fromJson(JsonNode node, TypeReference<V> type, String fieldName) throws JsonParseException {
        // The null check has to come before node.get, which would throw on a null node. A null
        // fieldName reads the whole node. For an absent field, get returns null, which the
        // delegate turns into null. For example, with node {"a":1}, field "b" gives null, and
        // field "a" read as Integer gives 1.
        if (node == null) {
            return null;
        }
        return fromJson(fieldName == null ? node : node.get(fieldName), type);
    }

    public <V> V fromJson(JsonNode node, Class<V> type, String fieldName) throws JsonParseException {
        return fromJson(node, typeReference(type), fieldName);
    }

    public <V> V readValue(String json, Class<V> type) throws JsonParseException {
        return fromJson(json, type);
    }

    public <V> V readValue(String json, TypeReference<V> type) throws JsonParseException {
        return fromJson(json, type);
    }

    public <V> V parse(String json, Class<V> type) throws JsonParseException {
        return fromJson(json, type);
    }

    public <V> V parse(String json, TypeReference<V> type) throws JsonParseException {
        return fromJson(json, type);
    }

    public <V> V readField(JsonNode node, Class<V> type, String fieldName) throws JsonParseException {
        return fromJson(node, type, fieldName);
    }

    public <V> V fromJsonField(JsonNode node, TypeReference<V> type, String fieldName) throws JsonParseException {
        return fromJson(node, type, fieldName);
    }

    public <V> V readNodeValue(JsonNode node, TypeReference<V> type, String fieldName) throws JsonParseException {
        return fromJson(node, type, fieldName);
    }

    /**
     * Unlike fromJson, this has no null shortcut: json goes straight to Jackson's readTree.
     */
    public JsonNode readTree(String json) throws JsonParseException {
        try {
            return objectMapper.readTree(json);
        } catch (IOException e) {
            throw new JsonParseException("Fail to read json: " + json, e);
        }
    }

    /**
     * A null value is written by Jackson as the text null. Serialization errors are wrapped with
     * the value's toString in the message.
     */
    public String toJson(Object value) throws JsonParseException {
        try {
            return objectMapper.writeValueAsString(value);
        } catch (IOException e) {
            throw new JsonParseException("Fail to write json of " + value, e);
        }
    }

    public String writeValueAsString(Object value) throws JsonParseException {
        return toJson(value);
    }

    /**
     * JSON that can't be read into the asked type, or a value that can't be written.
     */
    public static class JsonParseException extends RuntimeException {
        /**
         * The exception is unchecked, so callers are not forced to catch it, even though the
         * methods above declare it.
         */
        private static final long serialVersionUID = 1L;

        public JsonParseException(String message) {
            super(message);
        }

        public JsonParseException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
