/*
 * Runs on each body written by the Jackson converter. findFilter takes the annotation from the
 * body or from its first element, tree turns the annotation's dotted paths into nested maps, and
 * keep prunes the Jackson tree of the body recursively against them. The returned JsonNode
 * replaces the body, so the converter writes the pruned tree instead of the object. The advice
 * depends on the injected ObjectMapper, so it only works as a Spring bean.
 */
package br.com.ralronex.core.web.advice;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.data.domain.Page;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * Trims JSON response bodies whose type carries {@link JsonFilterFields} (alone, in a collection or
 * in a page) to the listed properties. Subclasses register it with {@code @ControllerAdvice}.
 */
public class FilterJsonResponseAdvice implements ResponseBodyAdvice<Object> {

    @Autowired
    private ObjectMapper objectMapper;

    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        // Other converters (XML, strings, bytes) never reach beforeBodyWrite.
        return MappingJackson2HttpMessageConverter.class.isAssignableFrom(converterType);
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType,
                                  Class<? extends HttpMessageConverter<?>> selectedConverterType,
                                  ServerHttpRequest request, ServerHttpResponse response) {
        if (body == null) {
            return null;
        }
        JsonFilterFields filter = findFilter(body);
        if (filter == null) {
            return body;
        }
        Map<String, Object> allowed = tree(filter.of());
        JsonNode json = objectMapper.valueToTree(body);
        // For a page only the content array is pruned; paging properties such as totalElements and
        // number stay as they are.
        if (body instanceof Page) {
            JsonNode content = json.get("content");
            if (content != null) {
                keep(content, allowed);
            }
        } else {
            keep(json, allowed);
        }
        return json;
    }

    /**
     * The filter of the body's type, or of the type of its first element for pages and
     * collections.
     */
    private static JsonFilterFields findFilter(Object body) {
        Object sample = body;
        if (body instanceof Page) {
            Page<?> page = (Page<?>) body;
            // Only the first element is checked, so an empty page or collection is never filtered,
            // and the whole collection is pruned by the first element's annotation.
            sample = page.hasContent() ? page.getContent().get(0) : null;
        } else if (body instanceof Collection) {
            Iterator<?> iterator = ((Collection<?>) body).iterator();
            sample = iterator.hasNext() ? iterator.next() : null;
        }
        return sample == null ? null : AnnotationUtils.findAnnotation(sample.getClass(), JsonFilterFields.class);
    }

    /**
     * The dotted paths as a tree: each property maps to the tree of its kept children (empty when
     * the whole property is kept).
     */
    private static Map<String, Object> tree(String[] paths) {
        Map<String, Object> root = new LinkedHashMap<>();
        for (String path : paths) {
            Map<String, Object> current = root;
            // Example: paths {"id", "certificadoRaw.name"} give {id={}, certificadoRaw={name={}}};
            // a duplicate path reuses the existing child map and adds nothing.
            for (String part : path.split("\\.")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> child = (Map<String, Object>) current.computeIfAbsent(part,
                        key -> new LinkedHashMap<String, Object>());
                current = child;
            }
        }
        return root;
    }

    @SuppressWarnings("unchecked")
    private static void keep(JsonNode node, Map<String, Object> allowed) {
        // An empty map means the whole property was listed, so its subtree is kept untouched; a
        // null node means the property was absent from the JSON.
        if (allowed.isEmpty() || node == null) {
            return;
        }
        // Each array element gets the same allowed properties, which is how nested lists are
        // pruned.
        if (node instanceof ArrayNode) {
            for (JsonNode element : node) {
                keep(element, allowed);
            }
            return;
        }
        if (node instanceof ObjectNode) {
            ObjectNode object = (ObjectNode) node;
            // Drops every property not listed, then descends into the listed ones; scalar values
            // fall through both branches unchanged.
            object.retain(allowed.keySet());
            for (Map.Entry<String, Object> entry : allowed.entrySet()) {
                keep(object.get(entry.getKey()), (Map<String, Object>) entry.getValue());
            }
        }
    }
}
