/*
 * Applies the shared Redis setup through @AutoConfigureRedis in every profile except test. The
 * class has no fields, so the Lombok constructor takes no arguments.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.redis.AutoConfigureRedis;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile("!test")
@AutoConfigureRedis
@AllArgsConstructor(access = AccessLevel.PUBLIC)
public class RedisConfig {
}
