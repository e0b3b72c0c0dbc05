package br.com.ralronex.tributos.annotation;

import br.com.ralronex.tributos.validator.FileValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Bean Validation constraint for an uploaded MultipartFile: its content type must equal mimeType
 * and, when checkExtension is set, its file name must end in expectedExtension. A missing file is
 * valid (see FileValidator).
 */
@Documented
@Constraint(validatedBy = FileValidator.class)
@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidFile {

    String message() default "Arquivo inválido.";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    String mimeType();

    boolean checkExtension() default false;

    String expectedExtension() default "";
}
