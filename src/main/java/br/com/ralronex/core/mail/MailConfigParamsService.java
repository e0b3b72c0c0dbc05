package br.com.ralronex.core.mail;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * The SMTP settings e-mails are sent with, read at each call from the spring.mail settings
 * (host, port, username, password, and the JavaMail properties mail.smtp.ssl.enable,
 * mail.smtp.starttls.enable and mail.smtp.from).
 */
@Service
public class MailConfigParamsService {

    private static final String PROPERTIES = "spring.mail.properties.";

    private final Environment environment;

    public MailConfigParamsService(Environment environment) {
        this.environment = environment;
    }

    public String getHost() {
        return environment.getProperty("spring.mail.host");
    }

    public int getPort() {
        return environment.getProperty("spring.mail.port", Integer.class, 0);
    }

    public String getUserName() {
        return environment.getProperty("spring.mail.username");
    }

    public String getPassword() {
        return environment.getProperty("spring.mail.password");
    }

    public String getFrom() {
        return environment.getProperty(PROPERTIES + "mail.smtp.from");
    }

    public boolean isSSL() {
        return environment.getProperty(PROPERTIES + "mail.smtp.ssl.enable", Boolean.class, false);
    }

    public boolean isSTARTTLS() {
        return environment.getProperty(PROPERTIES + "mail.smtp.starttls.enable", Boolean.class, false);
    }
}
