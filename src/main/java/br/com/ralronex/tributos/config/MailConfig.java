/*
 * Exposes MailService as a MailServiceImpl built on the injected MailConfigParamsService.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.core.mail.MailConfigParamsService;
import br.com.ralronex.core.mail.MailService;
import br.com.ralronex.core.mail.impl.MailServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MailConfig {

    @Bean
    public MailService createMailService(MailConfigParamsService mailConfigParamsService) {
        return new MailServiceImpl(mailConfigParamsService);
    }
}
