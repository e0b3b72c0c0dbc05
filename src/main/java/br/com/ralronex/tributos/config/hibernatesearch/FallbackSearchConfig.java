package br.com.ralronex.tributos.config.hibernatesearch;

import java.time.Clock;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FallbackSearchConfig {

    /**
     * Fornece um java.time.Clock (UTC) caso nenhum outro bean Clock
     * tenha sido registrado na aplicação.
     */
    @Bean
    @ConditionalOnMissingBean(Clock.class)
    public Clock searchClock() {
        // Fixed to UTC, so times do not follow the server's default time zone.
        return Clock.systemUTC();
    }

}
