package br.com.ralronex.core.config;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.Environment;

/**
 * Starts a Ralronex Spring Boot application and logs the addresses it answers on.
 */
@Slf4j
public final class RalronexApplication {

    private RalronexApplication() {
    }

    /**
     * Runs the application. Bean-definition overriding is allowed because applications redefine
     * beans of the frameworks' own configurations (e.g. the Spring Batch infrastructure beans).
     *
     * @throws UnknownHostException when the local host address cannot be resolved for the log
     */
    public static ConfigurableApplicationContext run(Class<?> source, String[] args) throws UnknownHostException {
        SpringApplication app = new SpringApplication(source);
        app.setAllowBeanDefinitionOverriding(true);
        ConfigurableApplicationContext context = app.run(args);
        Environment env = context.getEnvironment();
        String protocol = env.getProperty("server.ssl.key-store") != null ? "https" : "http";
        String port = env.getProperty("local.server.port", env.getProperty("server.port", "8080"));
        String contextPath = env.getProperty("server.servlet.context-path", "");
        log.info("\n----------------------------------------------------------\n\t"
                + "Application '{}' is running! Access URLs:\n\t"
                + "Local: \t\t{}://localhost:{}{}\n\t"
                + "External: \t{}://{}:{}{}\n\t"
                + "Profile(s): \t{}\n----------------------------------------------------------",
            env.getProperty("spring.application.name"), protocol, port, contextPath,
            protocol, InetAddress.getLocalHost().getHostAddress(), port, contextPath,
            Arrays.toString(env.getActiveProfiles()));
        return context;
    }
}
