package br.com.ralronex.monitoring;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an application as monitored. The metrics and health endpoints come from Spring Boot
 * Actuator and its Micrometer registry, which Boot configures by itself from the classpath; the
 * datasources take that registry when one exists (TenantDatasource).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EnableMonitoring {
}
