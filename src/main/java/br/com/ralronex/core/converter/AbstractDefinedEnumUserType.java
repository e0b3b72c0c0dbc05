package br.com.ralronex.core.converter;

import br.com.ralronex.core.enumerable.EnumConverter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Objects;

import javax.persistence.AttributeConverter;

/**
 * Base JPA converter for an enum whose constants carry a code returned by {@code getValue()}:
 * stores the code and reads it back to the constant. Subclasses only fix the type arguments,
 * e.g. {@code class XConverter extends AbstractDefinedEnumUserType<X, Long> {}}; the enum class is
 * taken from them.
 *
 * @param <E> the enum
 * @param <V> the column type of the code
 */
public abstract class AbstractDefinedEnumUserType<E extends Enum<E>, V> implements AttributeConverter<E, V> {

    private final Class<E> enumClass;

    private final Method valueAccessor;

    protected AbstractDefinedEnumUserType() {
        this.enumClass = resolveEnumClass();
        try {
            this.valueAccessor = enumClass.getMethod("getValue");
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("Enum " + enumClass.getName() + " has no getValue() method.", e);
        }
    }

    @SuppressWarnings("unchecked")
    private Class<E> resolveEnumClass() {
        Class<?> type = getClass();
        while (type != null && type.getSuperclass() != AbstractDefinedEnumUserType.class) {
            type = type.getSuperclass();
        }
        if (type != null) {
            Type superType = type.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (argument instanceof Class<?>) {
                    return (Class<E>) argument;
                }
            }
        }
        throw new IllegalStateException(
                "Cannot determine the enum type of " + getClass().getName() + " from its generic superclass.");
    }

    protected Class<E> getEnumClass() {
        return enumClass;
    }

    /**
     * The code of a constant, through {@link EnumConverter#getValue()} or the enum's own getValue().
     */
    @SuppressWarnings("unchecked")
    protected V getValue(E constant) {
        if (constant instanceof EnumConverter<?, ?>) {
            return (V) ((EnumConverter<?, ?>) constant).getValue();
        }
        try {
            return (V) valueAccessor.invoke(constant);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Cannot read the value of " + constant, e);
        }
    }

    @Override
    public V convertToDatabaseColumn(E attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }
        return getValue(attribute);
    }

    /**
     * The constant whose code equals the column value. Numeric codes are compared by value, so a
     * Long field matches an Integer or BigDecimal read by the driver. Null, or a code no constant
     * has, gives null.
     */
    @Override
    public E convertToEntityAttribute(V dbData) {
        if (Objects.isNull(dbData)) {
            return null;
        }
        for (E constant : enumClass.getEnumConstants()) {
            if (sameValue(getValue(constant), dbData)) {
                return constant;
            }
        }
        return null;
    }

    private static boolean sameValue(Object constantValue, Object dbData) {
        if (constantValue instanceof Number && dbData instanceof Number) {
            return new BigDecimal(constantValue.toString())
                    .compareTo(new BigDecimal(dbData.toString())) == 0;
        }
        return Objects.equals(constantValue, dbData);
    }
}
