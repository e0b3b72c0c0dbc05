/*
 * Registers the tenantCustomKeyGenerator key generator in every profile and turns on Spring's
 * cache annotations only under the production profile. In any other profile a NoOpCacheManager
 * stands as the cache manager.
 */
package br.com.ralronex.tributos.config;

import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.interceptor.KeyGenerator;
import org.springframework.cache.support.NoOpCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
public class CacheConfiguration {

    /**
     * Cache annotations refer to this generator by the bean name tenantCustomKeyGenerator.
     */
    @Bean(value = "tenantCustomKeyGenerator")
    public KeyGenerator keyGenerator() {
        return new TenantCustomKeyGenerator();
    }

    /**
     * Without this class active, cache annotations are not intercepted, so every annotated call
     * runs its method.
     */
    @Configuration
    @EnableCaching
    @Profile("production")
    public static class CacheProductionConfiguration {
    }

    /**
     * Outside production the entity listeners that empty caches (EntidadeCorrecaoListener) find a cache manager
     * that keeps nothing.
     */
    @Bean
    @Profile("!production")
    public CacheManager cacheManager() {
        return new NoOpCacheManager();
    }
}
