package br.com.ralronex.core.service.support;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.springframework.aop.support.AopUtils;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Picks, among the beans that match a generic type (e.g. every {@code CrudRepository<Entity, Long>}),
 * the one a base service or resource works with: the one the subclass also holds in a field of its
 * own, else the one named after the entity ({@code EntityRepository}, {@code EntityService}), else
 * the first.
 */
public final class SupportBeans {

    private SupportBeans() {
    }

    public static <C> C select(Object owner, Class<?> baseClass, List<C> candidates, Class<?> entityClass,
                               String suffix) {
        if (candidates == null || candidates.isEmpty()) {
            return null;
        }
        if (candidates.size() == 1) {
            return candidates.get(0);
        }
        for (Class<?> type = ClassUtils.getUserClass(owner); type != null && type != baseClass
                && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                ReflectionUtils.makeAccessible(field);
                Object value = ReflectionUtils.getField(field, owner);
                for (C candidate : candidates) {
                    if (candidate == value) {
                        return candidate;
                    }
                }
            }
        }
        if (entityClass != null) {
            String expected = entityClass.getSimpleName() + suffix;
            for (C candidate : candidates) {
                if (ClassUtils.getUserClass(AopUtils.getTargetClass(candidate)).getSimpleName().equals(expected)) {
                    return candidate;
                }
                for (Class<?> type : ClassUtils.getAllInterfaces(candidate)) {
                    if (type.getSimpleName().equals(expected)) {
                        return candidate;
                    }
                }
            }
        }
        return candidates.get(0);
    }
}
