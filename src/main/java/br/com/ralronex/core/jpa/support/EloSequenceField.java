package br.com.ralronex.core.jpa.support;

import br.com.ralronex.core.annotation.EloSequence;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.EmbeddedId;
import javax.persistence.Id;

/**
 * One field annotated with {@link EloSequence}, found on an entity class either directly or inside
 * an embedded (id) object, with the path of fields that leads from the entity to the object that
 * holds it.
 */
final class EloSequenceField {

    private static final int MAX_EMBEDDED_DEPTH = 3;

    private final List<Field> holderPath;

    private final Field field;

    private final EloSequence annotation;

    private final boolean identifier;

    private final String propertyPath;

    private EloSequenceField(List<Field> holderPath, Field field, EloSequence annotation, boolean identifier,
                             String propertyPath) {
        this.holderPath = holderPath;
        this.field = field;
        this.annotation = annotation;
        this.identifier = identifier;
        this.propertyPath = propertyPath;
    }

    /**
     * Every {@link EloSequence} field of the class, its superclasses and its embedded objects.
     */
    static List<EloSequenceField> scan(Class<?> type) {
        List<EloSequenceField> result = new ArrayList<>();
        collect(type, Collections.emptyList(), "", false, result, 0);
        return Collections.unmodifiableList(result);
    }

    private static void collect(Class<?> type, List<Field> path, String prefix, boolean insideId,
                                List<EloSequenceField> result, int depth) {
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            for (Field candidate : current.getDeclaredFields()) {
                if (Modifier.isStatic(candidate.getModifiers()) || candidate.isSynthetic()) {
                    continue;
                }
                boolean identifier = insideId || candidate.isAnnotationPresent(Id.class)
                        || candidate.isAnnotationPresent(EmbeddedId.class);
                EloSequence annotation = candidate.getAnnotation(EloSequence.class);
                if (annotation != null) {
                    candidate.setAccessible(true);
                    result.add(new EloSequenceField(path, candidate, annotation, identifier,
                            prefix + candidate.getName()));
                } else if (depth < MAX_EMBEDDED_DEPTH && isEmbedded(candidate)) {
                    candidate.setAccessible(true);
                    List<Field> childPath = new ArrayList<>(path);
                    childPath.add(candidate);
                    collect(candidate.getType(), Collections.unmodifiableList(childPath),
                            prefix + candidate.getName() + ".", identifier, result, depth + 1);
                }
            }
        }
    }

    private static boolean isEmbedded(Field candidate) {
        return candidate.isAnnotationPresent(EmbeddedId.class) || candidate.isAnnotationPresent(Embedded.class)
                || candidate.getType().isAnnotationPresent(Embeddable.class);
    }

    /**
     * The object holding the field inside the entity, or null when an object on the way is null.
     */
    Object holder(Object entity) {
        Object current = entity;
        for (Field step : holderPath) {
            if (current == null) {
                return null;
            }
            current = read(step, current);
        }
        return current;
    }

    Object get(Object holder) {
        return read(field, holder);
    }

    void set(Object holder, Object value) {
        try {
            field.set(holder, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Não foi possível atribuir a sequência ao campo " + describe(), e);
        }
    }

    private static Object read(Field step, Object target) {
        try {
            return step.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Não foi possível ler o campo " + step, e);
        }
    }

    Class<?> getType() {
        return field.getType();
    }

    EloSequence getAnnotation() {
        return annotation;
    }

    /**
     * True when the field is the entity id or a part of its embedded id.
     */
    boolean isIdentifier() {
        return identifier;
    }

    /**
     * Dotted property path from the entity, e.g. {@code id.livro}.
     */
    String getPropertyPath() {
        return propertyPath;
    }

    /**
     * Name of the top-level property of the entity that holds the field.
     */
    String getRootProperty() {
        int dot = propertyPath.indexOf('.');
        return dot < 0 ? propertyPath : propertyPath.substring(0, dot);
    }

    String describe() {
        return field.getDeclaringClass().getName() + "." + field.getName();
    }
}
