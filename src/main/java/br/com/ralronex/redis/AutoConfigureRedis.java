package br.com.ralronex.redis;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.context.annotation.Import;

/**
 * Imports Spring Boot's Redis auto-configuration (connection factory and templates from {@code spring.redis.*}),
 * which the cache of the application uses when caching is on, and the {@code RedisTemplate<String, Object>} of the
 * progress snapshots.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@ImportAutoConfiguration(RedisAutoConfiguration.class)
@Import(RedisTemplateConfiguration.class)
public @interface AutoConfigureRedis {
}
