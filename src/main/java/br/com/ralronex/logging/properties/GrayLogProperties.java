/*
 * Holds the Graylog connection, appender and field settings that the configuration copies onto the
 * GELF and async appenders.
 */
package br.com.ralronex.logging.properties;

import java.util.Map;
import java.util.TreeMap;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.unit.DataSize;

/**
 * Bound from ralronex.graylog.*, and each default applies when its key is absent.
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "ralronex.graylog")
public class GrayLogProperties {

	/**
	 * This field does not decide whether the configuration loads, because that condition reads
	 * ralronex.graylog.enabled from the environment directly.
	 */
	private Boolean enabled = Boolean.TRUE;
	private String appenderName = "gelfAppender";
	private String appenderAsyncName = "gelfAppenderAsync";
	private String host = "localhost";
	private Integer port = 18018;
	private DataSize maximumMessageSize = DataSize.ofBytes(8192L);
	private Integer queueSize = 256;
	private String extractStackTrace = "true";
	/**
	 * Each entry becomes key=value ahead of the customizer fields in the appender's field string.
	 */
	private Map<String, String> additionalFields = new TreeMap<>();
	private String version = "1.1";
	private Boolean includeFullMdc = Boolean.TRUE;
	private Boolean mdcProfiling = Boolean.TRUE;
}
