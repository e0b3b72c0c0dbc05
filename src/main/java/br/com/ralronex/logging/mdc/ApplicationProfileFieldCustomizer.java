/*
 * Stores the active Spring profiles under the key profiles, joined by semicolons, so dev and local
 * become dev;local. With no active profile the value is empty.
 */
package br.com.ralronex.logging.mdc;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;

import org.springframework.core.env.Environment;

@RequiredArgsConstructor
public class ApplicationProfileFieldCustomizer implements LogFieldsCustomizer {

	public static final String PROFILES = "profiles";
	private final Environment environment;

	@Override
	public void customize(Map<String, String> fields) {
		String profiles = Stream.of(environment.getActiveProfiles()).collect(Collectors.joining(";"));
		fields.put(PROFILES, profiles);
	}
}
