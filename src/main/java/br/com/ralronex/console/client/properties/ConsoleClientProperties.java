package br.com.ralronex.console.client.properties;

import java.time.Duration;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "ralronex.console-client")
public class ConsoleClientProperties {
    /**
     * These defaults apply when the ralronex.console-client properties leave the timeouts unset.
     */
    private Duration connectTimeout = Duration.ofSeconds(10);
    private Duration readTimeout = Duration.ofSeconds(60);
}
