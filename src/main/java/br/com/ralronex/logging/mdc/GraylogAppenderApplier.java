/*
 * On each context refresh, builds one comma-separated key=value string and hands it to the GELF
 * appender as its additional fields. Fields configured in the properties come first, followed by
 * the fields the customizers write into a fresh map on each call.
 */
package br.com.ralronex.logging.mdc;

import biz.paluch.logging.gelf.logback.GelfLogbackAppender;

import br.com.ralronex.logging.properties.GrayLogProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

@RequiredArgsConstructor
@Slf4j
public class GraylogAppenderApplier implements ApplicationListener<ContextRefreshedEvent> {

	private final GelfLogbackAppender gelfAppender;
	private final GrayLogProperties grayLogProperties;
	private final List<LogFieldsCustomizer> fieldsCustomizers;

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		String aditionalFields = getAditionalFields();
		log.debug("Registrando campos adicionais no graylog appender: [{}]", aditionalFields);
		gelfAppender.setAdditionalFields(aditionalFields);
	}

	private String getAditionalFields() {
		Map<String, String> fields = new HashMap<>();
		// All customizers share one map, so a later customizer overwrites an earlier one's value
		// for the same key. The HashMap gives these entries no fixed order.
		fieldsCustomizers.forEach(c -> c.customize(fields));
		// With properties {env=prod} and the profiles dev and local, the result is
		// env=prod,profiles=dev;local.
		return getFieldsFromProperties().concat(",")
				.concat(fields.entrySet().stream()
						.map(e -> e.getKey() + "=" + e.getValue())
						.collect(Collectors.joining(",")));
	}

	private String getFieldsFromProperties() {
		return grayLogProperties.getAdditionalFields().entrySet().stream()
				.map(e -> e.getKey() + "=" + e.getValue())
				.collect(Collectors.joining(","));
	}
}
