package br.com.ralronex.core.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The settings under {@code ralronex}; each library reads its own part of them.
 */
@ConfigurationProperties(prefix = "ralronex")
public class RalronexProperties {
}
