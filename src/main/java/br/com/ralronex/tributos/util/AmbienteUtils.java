/*
 * Derives environment-specific values from Spring profiles and properties: the environment label,
 * the public base URL of this API, the host name and the ISS base URL. With the onpremise profile,
 * the URLs come from configured external-URL properties. Otherwise they are built from the current
 * tenant id, the environment label and a fixed domain suffix.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.multitenant.util.ConsoleClientTenantUtils;

import org.springframework.core.env.ConfigurableEnvironment;

public class AmbienteUtils {

    public static String getCurrentURL(ConfigurableEnvironment environment) {
    	if(isOnPremiseEnvironment(environment)) {
    		return buildUrlOnPremise(environment);
    	}
    	return buildUrlOnCloud(environment);
    }
    
    private static String buildUrlOnPremise(ConfigurableEnvironment environment) {
    	// Fails with EloValidationException when the property is missing or empty, rather than
    	// falling back to the cloud form.
    	String externalUrl = environment.getProperty("tributos.externalUrl");
    	if(org.apache.commons.lang3.StringUtils.isEmpty(externalUrl)) {
    		throw new EloValidationException("URL externa não configurada.");
    	}
    	return externalUrl.concat(getContextPath(environment));
    }
    
    private static String buildUrlOnCloud(ConfigurableEnvironment environment) {
    	return "https://".concat(AmbienteUtils.getTenant())
    			.concat("." + getAmbiente(environment))
    			.concat(".cloud.example")
    			.concat(getContextPath(environment));
    }
    
    /**
     * Returns the same host as the cloud URL but without the scheme or context path, and it does
     * not check the onpremise profile.
     */
    public static String getHost(ConfigurableEnvironment environment) {
        return AmbienteUtils.getTenant()
            .concat("." + getAmbiente(environment))
            .concat(".cloud.example");
    }

    /**
     * The tenant of the current context, else (single-tenant mode) the tenant of the current request's host.
     */
    public static String getTenant() {
        return ConsoleClientTenantUtils.getTenant().getId();
    }

    /**
     * The checks run in order, so when several profiles are active the first match wins. For
     * example, an active localoracle profile yields dev, and no listed profile yields oxy.
     */
    public static String getAmbiente(ConfigurableEnvironment environment) {
        if (isDevEnvironment(environment))  return "dev";
        if (isQaEnvironment(environment))   return "qa";
        if (isTestEnvironment(environment)) return "test";
        return "oxy";
    }

    public static String getContextPath(ConfigurableEnvironment environment) {
        // Falls back to /tributos-api when server.servlet.context-path is not set.
        return environment.getProperty("server.servlet.context-path", "/tributos-api");
    }

    private static boolean isDevEnvironment(ConfigurableEnvironment environment){
        return environmentAccept(environment, "local", "localoracle", "dev");
    }

    private static boolean isQaEnvironment(ConfigurableEnvironment environment){
        return environmentAccept(environment, "qa");
    }

    private static boolean isTestEnvironment(ConfigurableEnvironment environment){
        return environmentAccept(environment, "test");
    } 
    
    private static boolean environmentAccept(ConfigurableEnvironment environment, String... profiles) {
        // matchesProfiles is true when any of the given profile expressions matches the active
        // profiles.
        return environment.matchesProfiles(profiles);
    }

    public static boolean isLocalEnvironment(ConfigurableEnvironment environment) {
        return environmentAccept(environment, "local", "localoracle");
    }

    public static boolean isOnPremiseEnvironment(ConfigurableEnvironment environment) {
    	return environmentAccept(environment, "onpremise");
    }
    
    /**
     * Production means none of local, localoracle, dev, qa or test is active; the onpremise
     * profile does not affect the result.
     */
    public static boolean isProductionEnvironment(ConfigurableEnvironment environment) {
    	return !isLocalEnvironment(environment) 
    			&& !isDevEnvironment(environment) 
    			&& !isQaEnvironment(environment) 
    			&& !isTestEnvironment(environment);
    }

    /**
     * Unlike getCurrentURL, neither branch appends the context path. On premise, the
     * iss.externalUrl value is returned as configured; otherwise the result is https plus getHost.
     */
    public static String getIssBaseUrl(ConfigurableEnvironment environment) {
        if (isOnPremiseEnvironment(environment)) {
            String issUrl = environment.getProperty("iss.externalUrl");
            if (org.apache.commons.lang3.StringUtils.isEmpty(issUrl)) {
                throw new EloValidationException("URL externa do ISS não configurada.");
            }
            return issUrl;
        }
        return "https://".concat(AmbienteUtils.getHost(environment));
    }

}
