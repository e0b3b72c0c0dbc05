/*
 * Reads a report base path and the application name at construction and joins them into the root
 * directory handed to ReportFileResolverFactory.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.report.file.ReportFileResolverFactory;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ReportFileResolverFactoryConfig {

    private final String basePath;
    private final String appName;

    public ReportFileResolverFactoryConfig(
        @Value("${ralronex.report.path:./reports/}") String basePath,
        @Value("${spring.application.name:tributos-api}") String appName
    ) {
        this.basePath = basePath;
        this.appName = appName;
    }

    @Bean
    public ReportFileResolverFactory reportFileResolverFactory() {
        // Plain concatenation with no separator. With the defaults this gives
        // "./reports/tributos-api". A path set without a trailing slash, such as "/data", gives
        // "/datatributos-api".
        return new ReportFileResolverFactory(basePath + appName);
    }
}
