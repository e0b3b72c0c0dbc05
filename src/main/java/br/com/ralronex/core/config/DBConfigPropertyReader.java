package br.com.ralronex.core.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the database configuration file: sections headed {@code [module]} holding {@code key=value}
 * lines (blank lines and lines starting with # or ; are skipped). A section is published as the
 * properties {@code db.<module>.<key>}.
 */
public class DBConfigPropertyReader {

    private final Map<String, Map<String, String>> sections = new HashMap<>();

    public DBConfigPropertyReader(Reader reader) {
        try (BufferedReader lines = new BufferedReader(reader)) {
            Map<String, String> current = null;
            String line;
            while ((line = lines.readLine()) != null) {
                String text = line.trim();
                if (text.isEmpty() || text.startsWith("#") || text.startsWith(";")) {
                    continue;
                }
                if (text.startsWith("[") && text.endsWith("]")) {
                    current = sections.computeIfAbsent(text.substring(1, text.length() - 1).trim().toLowerCase(),
                        k -> new LinkedHashMap<>());
                } else if (current != null && text.contains("=")) {
                    int equals = text.indexOf('=');
                    current.put(text.substring(0, equals).trim(), text.substring(equals + 1).trim());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The settings of one section; an absent section gives no properties. */
    public Section readConfig(String prefix) {
        Properties properties = new Properties();
        sections.getOrDefault(prefix.toLowerCase(), Map.of())
            .forEach((key, value) -> properties.put("db." + prefix + "." + key, value));
        return new Section(properties);
    }

    /** The properties of one section. */
    public static class Section {
        private final Properties properties;

        Section(Properties properties) {
            this.properties = properties;
        }

        public Properties getProperties() {
            return properties;
        }
    }
}
