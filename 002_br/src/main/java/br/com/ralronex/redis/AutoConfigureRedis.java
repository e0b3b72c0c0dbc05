package br.com.ralronex.redis;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;

/**
 * Imports Spring Boot's Redis auto-configuration (connection factory and templates from {@code spring.redis.*}),
 * which the cache of the application uses when caching is on.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@ImportAutoConfiguration(RedisAutoConfiguration.class)
public @interface AutoConfigureRedis {
}
