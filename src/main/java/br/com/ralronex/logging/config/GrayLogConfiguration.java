/*
 * Builds a GELF appender from the bound properties, starts it, wraps it in a started asynchronous
 * appender and attaches that wrapper to the root logger, so root log events are queued and sent to
 * Graylog. The GELF appender itself is returned as a bean. The applier bean is built from it, the
 * properties and every LogFieldsCustomizer bean, and it sets the appender's additional fields once
 * the context refreshes. The profile customizer bean is one of the customizers in that list.
 */
package br.com.ralronex.logging.config;

import biz.paluch.logging.gelf.logback.GelfLogbackAppender;

import br.com.ralronex.logging.mdc.ApplicationProfileFieldCustomizer;
import br.com.ralronex.logging.mdc.GraylogAppenderApplier;
import br.com.ralronex.logging.mdc.LogFieldsCustomizer;
import br.com.ralronex.logging.properties.GrayLogProperties;

import ch.qos.logback.classic.AsyncAppender;
import ch.qos.logback.classic.LoggerContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * Active unless ralronex.graylog.enabled holds a value other than true. A missing property counts
 * as enabled.
 */
@Configuration
@ConditionalOnProperty(value = "ralronex.graylog.enabled", havingValue = "true", matchIfMissing = true)
@Slf4j
public class GrayLogConfiguration {

	/**
	 * Used as the GELF facility. It is empty when spring.application.name is unset, because the
	 * placeholder has an empty default.
	 */
	private final String applicationName;

	public GrayLogConfiguration(@Value("${spring.application.name:}") String applicationName) {
		this.applicationName = applicationName;
	}

	/**
	 * The method returns the inner GELF appender, not the async wrapper, so the applier can later
	 * change fields on the appender that actually sends.
	 */
	@Bean
	public GelfLogbackAppender gelfLogbackAppender(GrayLogProperties grayLogProperties) {
		log.info("Adicionando appender do graylog ...");
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		GelfLogbackAppender gelfAppender = new GelfLogbackAppender();
		gelfAppender.setContext(context);
		gelfAppender.setName(grayLogProperties.getAppenderName());
		gelfAppender.setFacility(applicationName);
		gelfAppender.setGraylogHost(grayLogProperties.getHost());
		gelfAppender.setGraylogPort(grayLogProperties.getPort());
		// DataSize is turned into a plain byte count, so the default of 8192 bytes becomes 8192.
		gelfAppender.setMaximumMessageSize((int) grayLogProperties.getMaximumMessageSize().toBytes());
		gelfAppender.setExtractStackTrace(grayLogProperties.getExtractStackTrace());
		gelfAppender.setVersion(grayLogProperties.getVersion());
		gelfAppender.setIncludeFullMdc(grayLogProperties.getIncludeFullMdc());
		gelfAppender.setMdcProfiling(grayLogProperties.getMdcProfiling());
		gelfAppender.start();
		log.info("GelfLogbackAppender iniciado...");

		AsyncAppender asyncLogstashAppender = new AsyncAppender();
		asyncLogstashAppender.setContext(context);
		asyncLogstashAppender.setName(grayLogProperties.getAppenderAsyncName());
		asyncLogstashAppender.setQueueSize(grayLogProperties.getQueueSize());
		// The GELF appender is attached before start because logback's AsyncAppender does not
		// start with no attached appender. The queue holds queueSize events, 256 by default.
		asyncLogstashAppender.addAppender(gelfAppender);
		asyncLogstashAppender.start();
		log.info("AsyncAppender iniciado...");
		// Attaching the wrapper to ROOT sends the events of every logger that inherits root
		// appenders through the async queue.
		context.getLogger("ROOT").addAppender(asyncLogstashAppender);
		log.info("Finalizando configuração do graylog . . .");
		return gelfAppender;
	}

	@Bean
	public ApplicationProfileFieldCustomizer applicationProfileFieldCustomizer(Environment environment) {
		return new ApplicationProfileFieldCustomizer(environment);
	}

	/**
	 * Spring injects all LogFieldsCustomizer beans here, including the profile customizer above.
	 * Their list order is the order in which they write into the shared map.
	 */
	@Bean
	public GraylogAppenderApplier customFieldsConfigurationApplier(GelfLogbackAppender gelfLogbackAppender,
			List<LogFieldsCustomizer> mdcCustomizers, GrayLogProperties grayLogProperties) {
		return new GraylogAppenderApplier(gelfLogbackAppender, grayLogProperties, mdcCustomizers);
	}
}
