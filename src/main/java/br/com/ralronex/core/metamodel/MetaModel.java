package br.com.ralronex.core.metamodel;

import br.com.ralronex.core.metamodel.annotation.CalculatedModel;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelFieldPath;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The captions of a class's fields, read from {@link Caption}, {@link CalculatedModel} and
 * {@link MetaModelFieldPath}. Built by {@link br.com.ralronex.core.metamodel.loader.MetaModelLoader}.
 */
public class MetaModel {

    /**
     * Separator of the captions of the steps of a nested path.
     */
    public static final String CAPTION_SEPARATOR = " > ";

    private final Class<?> modelClass;

    private final boolean nested;

    private final Map<String, String> captionCache = new ConcurrentHashMap<>();

    public MetaModel(Class<?> modelClass, boolean nested) {
        this.modelClass = Objects.requireNonNull(modelClass, "modelClass");
        this.nested = nested;
    }

    public Class<?> getModelClass() {
        return modelClass;
    }

    /**
     * Whether dotted paths are followed through associations, embedded ids and collections.
     */
    public boolean isNested() {
        return nested;
    }

    /**
     * The caption of a field path such as "nome", "id.entidade" or "proprietarios[0].pessoa"
     * (indexes are ignored). A field without {@link Caption} is shown by its name; the steps of a
     * nested path are joined by {@link #CAPTION_SEPARATOR}.
     *
     * @throws IllegalArgumentException when the path is blank, names no field of the model, goes
     *                                  through a {@link MetaModelIgnore} field, or is nested while
     *                                  the model is not
     */
    public String getCaption(String fieldPath) {
        if (Objects.isNull(fieldPath) || fieldPath.trim().isEmpty()) {
            throw new IllegalArgumentException("Field path is empty.");
        }
        String path = fieldPath.replaceAll("\\[[^\\]]*\\]", "").trim();
        String cached = captionCache.get(path);
        if (cached != null) {
            return cached;
        }
        String caption = resolveCaption(path);
        captionCache.put(path, caption);
        return caption;
    }

    private String resolveCaption(String path) {
        String calculated = findCalculatedCaption(modelClass, path);
        if (calculated != null) {
            return calculated;
        }
        Field mapped = findFieldByMappedPath(modelClass, path);
        if (mapped != null) {
            return captionOf(mapped);
        }

        String[] steps = path.split("\\.");
        if (steps.length > 1 && !nested) {
            throw new IllegalArgumentException(
                    String.format("Nested path '%s' is not resolved by the meta model of %s.", path, modelClass.getName()));
        }

        List<String> captions = new ArrayList<>();
        Class<?> current = modelClass;
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i];
            Field field = findField(current, step);
            if (field == null) {
                String stepCaption = findCalculatedCaption(current, step);
                if (stepCaption != null && i == steps.length - 1) {
                    captions.add(stepCaption);
                    break;
                }
                throw new IllegalArgumentException(
                        String.format("Field '%s' not found in %s (path '%s').", step, current.getName(), path));
            }
            if (field.isAnnotationPresent(MetaModelIgnore.class)) {
                throw new IllegalArgumentException(
                        String.format("Field '%s' of %s is ignored by the meta model.", step, current.getName()));
            }
            captions.add(captionOf(field));
            current = valueType(field);
        }
        return String.join(CAPTION_SEPARATOR, captions);
    }

    private static String captionOf(Field field) {
        Caption caption = field.getAnnotation(Caption.class);
        return caption != null ? caption.value() : field.getName();
    }

    private static String findCalculatedCaption(Class<?> type, String path) {
        for (Method method : type.getMethods()) {
            CalculatedModel calculated = method.getAnnotation(CalculatedModel.class);
            if (calculated != null && path.equals(calculated.fieldPath())) {
                return calculated.caption();
            }
        }
        return null;
    }

    private static Field findFieldByMappedPath(Class<?> type, String path) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                MetaModelFieldPath mapped = field.getAnnotation(MetaModelFieldPath.class);
                if (mapped != null && path.equals(mapped.value())) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * A non-static field declared by the class or one of its superclasses.
     */
    public static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * The type a path continues into after the field: the element type of a collection or array,
     * the value type of a map, otherwise the field's type.
     */
    public static Class<?> valueType(Field field) {
        Class<?> raw = field.getType();
        if (raw.isArray()) {
            return raw.getComponentType();
        }
        if (Collection.class.isAssignableFrom(raw) || Map.class.isAssignableFrom(raw)) {
            Type generic = field.getGenericType();
            if (generic instanceof ParameterizedType) {
                Type[] arguments = ((ParameterizedType) generic).getActualTypeArguments();
                Type element = arguments[arguments.length - 1];
                Class<?> elementClass = toClass(element);
                if (elementClass != null) {
                    return elementClass;
                }
            }
            return Object.class;
        }
        return raw;
    }

    private static Class<?> toClass(Type type) {
        if (type instanceof Class<?>) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return toClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof GenericArrayType) {
            Class<?> component = toClass(((GenericArrayType) type).getGenericComponentType());
            return component == null ? null : java.lang.reflect.Array.newInstance(component, 0).getClass();
        }
        return null;
    }
}
