package br.com.ralronex.logging;

import br.com.ralronex.logging.config.GrayLogConfiguration;
import br.com.ralronex.logging.properties.GrayLogProperties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Imports the Graylog configuration and its properties. The configuration still stays off when
 * ralronex.graylog.enabled is set to anything but true.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import({GrayLogConfiguration.class, GrayLogProperties.class})
public @interface EnableGrayLog {

}
