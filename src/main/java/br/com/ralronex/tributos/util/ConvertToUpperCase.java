/*
 * Uppercases a String, or the String fields declared on an object in place through reflection, and
 * returns the same reference it was given.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.tributos.service.exception.ConvertToUpperCaseException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ConvertToUpperCase {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConvertToUpperCase.class);

    private ConvertToUpperCase() {}

    public static <T> T convert(T object) {
        // A null argument comes back as null.
        if (!Optional.ofNullable(object).isPresent()) {
            return object;
        }
        if (object instanceof String) {
            // The pt-BR locale fixes the case mapping whatever the JVM's default locale is.
            Locale locale = new Locale("pt", "BR");
            return (T) object.toString().toUpperCase(locale);
        }

        // getDeclaredFields covers only the object's own class, so String fields inherited from a
        // superclass keep their case.
        for (Field field : object.getClass().getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Static final strings are skipped because reflection cannot reassign them. A field
            // holding null stays null.
            if (field.getType().equals(String.class)
                    && !(Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers))) {
                try {
                    field.setAccessible(true);
                    field.set(object, org.apache.commons.lang3.StringUtils.upperCase((String) field.get(object)));
                    field.setAccessible(false);
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    LOGGER.error("Não foi possível converter atributos para maiúsculo. {}", e.getMessage());
                    throw new ConvertToUpperCaseException("Não foi possível converter atributos para maiúsculo", e);
                }
            }
        }

        return object;
    }
}
