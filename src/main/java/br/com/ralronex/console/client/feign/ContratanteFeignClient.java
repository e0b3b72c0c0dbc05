/*
 * Feign client for the console API's contratantes resource, using the same base-URL property and
 * configuration class as the other console clients in this package.
 */
package br.com.ralronex.console.client.feign;

import br.com.ralronex.console.client.config.ConsoleAuthenticationConfiguration;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

@FeignClient(
        name = "console-contratantes",
        url = "${ralronex.console-api:http://localhost:8888}/api/contratantes",
        configuration = ConsoleAuthenticationConfiguration.class
)
public interface ContratanteFeignClient {

    /**
     * Sends GET /api/contratantes/email-domain/{tenant} and decodes the response body as a plain
     * String.
     */
    @GetMapping("/email-domain/{tenant}")
    String getEmailDomain(@PathVariable("tenant") String tenant);

}
