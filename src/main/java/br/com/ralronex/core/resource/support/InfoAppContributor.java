/*
 * Fills the "app" detail of the Spring Boot actuator info endpoint from the injected Environment,
 * reading the application name and the active profiles whenever the endpoint calls contribute.
 */
package br.com.ralronex.core.resource.support;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.actuate.info.Info;
import org.springframework.boot.actuate.info.InfoContributor;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Adds the application's name and active profiles to the actuator info endpoint.
 */
@Component
public class InfoAppContributor implements InfoContributor {

    private final Environment environment;

    public InfoAppContributor(Environment environment) {
        this.environment = environment;
    }

    @Override
    public void contribute(Info.Builder builder) {
        // Insertion order keeps name before profiles in the rendered detail.
        Map<String, Object> app = new LinkedHashMap<>();
        // Null when spring.application.name is unset.
        app.put("name", environment.getProperty("spring.application.name"));
        app.put("profiles", Arrays.asList(environment.getActiveProfiles()));
        builder.withDetail("app", app);
    }
}
