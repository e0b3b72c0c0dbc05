/*
 * Changes an object in place from a list of patch operations. apply checks each operation and
 * sends it to add, replace or remove; move, copy and test also read through get. Each of these
 * first calls parent, which splits the JSON pointer into tokens and walks all but the last through
 * lists, maps and bean properties, tracking the Jackson type at each step. The final token is then
 * acted on in that container, and convert turns the JSON value into the container's element or
 * property type.
 */
package br.com.ralronex.core.json.update;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.BeansException;

/**
 * Applies partial updates ({@link JsonUpdatePartial}, JSON Patch style) to an object in place:
 * JSON pointer paths walk bean properties, list indexes and map keys; values are converted to the
 * declared type of their target with Jackson. On a collection property, {@code add} of a single
 * value appends it. Enum values follow {@link JsonUpdateEnumKey} when the enum has it.
 */
public final class JsonUpdateApplier {

    /**
     * Last token meaning "after the end" of a list; only add accepts it, since anywhere else it
     * fails to parse as an index.
     */
    private static final String APPEND = "-";

    private JsonUpdateApplier() {
    }

    /**
     * Applies the updates in order. A path or value that does not fit the object is reported as an
     * {@link IllegalArgumentException}.
     */
    public static void apply(Object target, List<JsonUpdatePartial> updates, ObjectMapper mapper) {
        if (updates == null) {
            return;
        }
        for (JsonUpdatePartial update : updates) {
            // Operations run one by one on the live object, so when one throws, the earlier ones
            // stay applied.
            if (update == null || update.getOp() == null) {
                throw new IllegalArgumentException("Operação de atualização não informada.");
            }
            applyOne(target, update, mapper);
        }
    }

    private static void applyOne(Object target, JsonUpdatePartial update, ObjectMapper mapper) {
        switch (update.getOp()) {
            case ADD:
                add(target, update.getPath(), readNode(update.getValue(), mapper), mapper);
                break;
            case REPLACE:
                replace(target, update.getPath(), readNode(update.getValue(), mapper), mapper);
                break;
            case REMOVE:
                remove(target, update.getPath());
                break;
            case MOVE: {
                // The source is turned into a JSON tree before it is removed, so clearing a
                // collection or dropping a list element cannot change what is added. The target
                // index is read against the shortened list: in a three-element list, moving
                // /items/0 to /items/2 appends, because the list has two elements when add runs.
                JsonNode moved = mapper.valueToTree(get(target, update.getFrom(), mapper).value);
                remove(target, update.getFrom());
                add(target, update.getPath(), moved, mapper);
                break;
            }
            case COPY: {
                JsonNode copied = mapper.valueToTree(get(target, update.getFrom(), mapper).value);
                add(target, update.getPath(), copied, mapper);
                break;
            }
            case TEST: {
                JsonNode current = mapper.valueToTree(get(target, update.getPath(), mapper).value);
                JsonNode expected = readNode(update.getValue(), mapper);
                if (!Objects.equals(normalize(current), normalize(expected))) {
                    throw new IllegalArgumentException("O valor de " + update.getPath() + " não é o esperado.");
                }
                break;
            }
            default:
                throw new IllegalArgumentException("Operação não suportada: " + update.getOp());
        }
    }

    /**
     * Loosens the test comparison at the top level only: null, absent and JSON null all match, and
     * scalars compare by text, so 1 matches "1" and true matches "true"; values nested in objects
     * or arrays still use Jackson's exact equality.
     */
    private static JsonNode normalize(JsonNode node) {
        if (node == null || node.isNull() || node.isMissingNode()) {
            return NullNode.getInstance();
        }
        return node.isValueNode() ? TextNode.valueOf(node.asText()) : node;
    }

    /**
     * The value text as JSON, or as a JSON string when it is not valid JSON.
     */
    static JsonNode readNode(String value, ObjectMapper mapper) {
        if (value == null) {
            return NullNode.getInstance();
        }
        try {
            // FAIL_ON_TRAILING_TOKENS rejects text with more after the first JSON value, such as
            // {} x, so that text falls back to a string instead of being cut short; 42 becomes a
            // number, [1,2] an array, and abc the string abc.
            JsonNode node = mapper.reader().with(DeserializationFeature.FAIL_ON_TRAILING_TOKENS).readTree(value);
            // When there is nothing to parse, Jackson gives no node or a missing node, and the
            // text is kept as a string.
            return node == null || node.isMissingNode() ? TextNode.valueOf(value) : node;
        } catch (JsonProcessingException e) {
            return TextNode.valueOf(value);
        }
    }

    private static void add(Object root, String path, JsonNode node, ObjectMapper mapper) {
        Location location = parent(root, path, mapper);
        Object container = location.value;
        String token = location.token;
        if (container instanceof List) {
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) container;
            Object element = convert(node, location.type.getContentType(), mapper);
            if (APPEND.equals(token)) {
                list.add(element);
            } else {
                // The limit is size + 1 so that the slot just past the end is allowed: in a list
                // of 3, /list/3 appends and /list/4 is rejected.
                list.add(index(token, list.size() + 1, path), element);
            }
        } else if (container instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<Object, Object> map = (Map<Object, Object>) container;
            // The key is the token string itself, so add and replace act the same on maps and both
            // overwrite an existing entry.
            map.put(token, convert(node, location.type.getContentType(), mapper));
        } else {
            BeanWrapper wrapper = wrapper(container, path);
            JavaType type = propertyType(wrapper, token, mapper, path);
            // A single value added to a collection property is appended; a JSON array instead
            // replaces the whole collection through the setter below.
            if (type.isCollectionLikeType() && !node.isArray()) {
                @SuppressWarnings("unchecked")
                Collection<Object> collection = (Collection<Object>) wrapper.getPropertyValue(token);
                if (collection == null) {
                    // A null collection is created first, a LinkedHashSet for Set types so
                    // insertion order is kept and an ArrayList otherwise, and set on the bean.
                    collection = Set.class.isAssignableFrom(type.getRawClass()) ? new LinkedHashSet<>() : new ArrayList<>();
                    wrapper.setPropertyValue(token, collection);
                }
                collection.add(convert(node, type.getContentType(), mapper));
            } else {
                wrapper.setPropertyValue(token, convert(node, type, mapper));
            }
        }
    }

    private static void replace(Object root, String path, JsonNode node, ObjectMapper mapper) {
        Location location = parent(root, path, mapper);
        Object container = location.value;
        String token = location.token;
        if (container instanceof List) {
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) container;
            // Replace needs an existing slot, so the limit is the size: in a list of 3, index 3 is
            // rejected.
            list.set(index(token, list.size(), path), convert(node, location.type.getContentType(), mapper));
        } else if (container instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<Object, Object> map = (Map<Object, Object>) container;
            map.put(token, convert(node, location.type.getContentType(), mapper));
        } else {
            BeanWrapper wrapper = wrapper(container, path);
            wrapper.setPropertyValue(token, convert(node, propertyType(wrapper, token, mapper, path), mapper));
        }
    }

    private static void remove(Object root, String path) {
        Location location = parent(root, path, null);
        Object container = location.value;
        String token = location.token;
        if (container instanceof List) {
            List<?> list = (List<?>) container;
            list.remove(index(token, list.size(), path));
        } else if (container instanceof Map) {
            ((Map<?, ?>) container).remove(token);
        } else {
            BeanWrapper wrapper = wrapper(container, path);
            Object current = wrapper.getPropertyValue(token);
            // A collection property is emptied in place rather than nulled; any other property is
            // set to null.
            if (current instanceof Collection) {
                ((Collection<?>) current).clear();
            } else {
                wrapper.setPropertyValue(token, null);
            }
        }
    }

    private static Location get(Object root, String path, ObjectMapper mapper) {
        Location location = parent(root, path, mapper);
        Object container = location.value;
        String token = location.token;
        if (container instanceof List) {
            List<?> list = (List<?>) container;
            return new Location(list.get(index(token, list.size(), path)), location.type.getContentType(), null);
        }
        if (container instanceof Map) {
            return new Location(((Map<?, ?>) container).get(token), location.type.getContentType(), null);
        }
        BeanWrapper wrapper = wrapper(container, path);
        // Bean values come back without a type because move, copy and test use only the value.
        return new Location(wrapper.getPropertyValue(token), null, null);
    }

    /**
     * The object that holds the last step of the path, with its type and that last step.
     */
    private static Location parent(Object root, String path, ObjectMapper mapper) {
        List<String> tokens = tokens(path);
        Object current = root;
        JavaType type = mapper == null ? null : mapper.constructType(root.getClass());
        // All tokens but the last are followed: /owner/items/0/name stops at the list element and
        // leaves name as the token for the caller.
        for (int i = 0; i < tokens.size() - 1; i++) {
            String token = tokens.get(i);
            if (current == null) {
                throw new IllegalArgumentException("Caminho inexistente: " + path);
            }
            if (current instanceof List) {
                List<?> list = (List<?>) current;
                current = list.get(index(token, list.size(), path));
                // List and map steps take the container's element or value type, while a bean step
                // resolves the declared property type before it reads the value.
                type = type == null ? null : type.getContentType();
            } else if (current instanceof Map) {
                current = ((Map<?, ?>) current).get(token);
                type = type == null ? null : type.getContentType();
            } else {
                BeanWrapper wrapper = wrapper(current, path);
                type = mapper == null ? null : propertyType(wrapper, token, mapper, path);
                current = wrapper.getPropertyValue(token);
            }
        }
        if (current == null) {
            throw new IllegalArgumentException("Caminho inexistente: " + path);
        }
        return new Location(current, type, tokens.get(tokens.size() - 1));
    }

    private static List<String> tokens(String path) {
        // The path must start with / and hold at least one token, so null, / alone and relative
        // paths are rejected.
        if (path == null || !path.startsWith("/") || path.length() < 2) {
            throw new IllegalArgumentException("Caminho inválido: " + path);
        }
        List<String> tokens = new ArrayList<>();
        // The -1 limit keeps trailing empty tokens, so /a/ yields a followed by an empty last
        // token.
        for (String raw : path.substring(1).split("/", -1)) {
            // ~1 is decoded before ~0, as JSON pointer requires: a~01 becomes a~1, whereas the
            // reverse order would give a/.
            tokens.add(raw.replace("~1", "/").replace("~0", "~"));
        }
        return tokens;
    }

    private static int index(String token, int limit, String path) {
        try {
            // An out-of-range index throws a plain IllegalArgumentException, which the
            // NumberFormatException handler below does not catch; only non-numeric tokens such as
            // - get the invalid-index message.
            int index = Integer.parseInt(token);
            if (index < 0 || index >= limit) {
                throw new IllegalArgumentException("Índice fora da lista em " + path);
            }
            return index;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Índice inválido em " + path, e);
        }
    }

    private static BeanWrapper wrapper(Object bean, String path) {
        BeanWrapper wrapper = new BeanWrapperImpl(bean);
        wrapper.setAutoGrowNestedPaths(false);
        return wrapper;
    }

    private static JavaType propertyType(BeanWrapper wrapper, String property, ObjectMapper mapper, String path) {
        try {
            // A property that is only readable or only writable still passes. Its type is resolved
            // with generics, so a List<Item> property gives Item as the content type for later
            // conversion.
            if (!wrapper.isReadableProperty(property) && !wrapper.isWritableProperty(property)) {
                throw new IllegalArgumentException("Propriedade inexistente em " + path + ": " + property);
            }
            return mapper.constructType(wrapper.getPropertyTypeDescriptor(property).getResolvableType().getType());
        } catch (BeansException e) {
            throw new IllegalArgumentException("Propriedade inválida em " + path + ": " + property, e);
        }
    }

    private static Object convert(JsonNode node, JavaType type, ObjectMapper mapper) {
        // A JSON null gives null for any target, so add or replace with null clears a property or
        // stores a null element.
        if (node == null || node.isNull()) {
            return null;
        }
        if (type == null) {
            // With no known type, for example a list held in a field declared Object, the value
            // becomes Jackson's default maps, lists, strings and numbers.
            return mapper.convertValue(node, Object.class);
        }
        Class<?> raw = type.getRawClass();
        JsonUpdateEnumKey enumKey = raw.isEnum() ? raw.getAnnotation(JsonUpdateEnumKey.class) : null;
        // For enums marked with JsonUpdateEnumKey, the scalar's text is matched against the
        // toString of the named property on each constant, and the first match wins. With key
        // codigo, both 2 and "2" select the constant whose codigo is 2; objects and arrays go to
        // Jackson instead.
        if (enumKey != null && node.isValueNode()) {
            String text = node.asText();
            for (Object constant : raw.getEnumConstants()) {
                Object key = new BeanWrapperImpl(constant).getPropertyValue(enumKey.value());
                if (key != null && key.toString().equals(text)) {
                    return constant;
                }
            }
            throw new IllegalArgumentException("Valor desconhecido para " + raw.getSimpleName() + ": " + text);
        }
        try {
            return mapper.convertValue(node, type);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Valor inválido para " + raw.getSimpleName() + ": " + node, e);
        }
    }

    /**
     * Result of walking a path: the value, its Jackson type (null when not tracked), and the final
     * token, which get leaves null.
     */
    private static final class Location {

        private final Object value;

        private final JavaType type;

        private final String token;

        private Location(Object value, JavaType type, String token) {
            this.value = value;
            this.type = type;
            this.token = token;
        }
    }
}
