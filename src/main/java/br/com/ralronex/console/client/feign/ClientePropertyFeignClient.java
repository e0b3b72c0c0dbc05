/*
 * Declarative Spring Cloud OpenFeign client for the console API's cliente-property resource. It
 * reads and writes the property list of one tenant, with ConsoleAuthenticationConfiguration
 * applied to its requests.
 */
package br.com.ralronex.console.client.feign;

import br.com.ralronex.console.client.config.ConsoleAuthenticationConfiguration;
import br.com.ralronex.console.dto.ClientePropertyDTO;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The base URL comes from the ralronex.console-api property and falls back to localhost port 8888
 * when the property is unset.
 */
@FeignClient(
        name = "console-cliente-property",
        url = "${ralronex.console-api:http://localhost:8888}/api/cliente-property",
        configuration = ConsoleAuthenticationConfiguration.class
)
public interface ClientePropertyFeignClient {

    /**
     * Sends GET {base}/{tenant}, with the tenant string as the only path segment, and decodes the
     * JSON array into DTOs.
     */
    @GetMapping("/{tenant}")
    List<ClientePropertyDTO> getPropertiesByTenant(@PathVariable("tenant") String tenant);

    /**
     * Sends PUT {base}/{tenant} with the whole list as the JSON body and returns the list that the
     * server answers with.
     */
    @PutMapping("/{tenant}")
    List<ClientePropertyDTO> saveProperties(
            @PathVariable("tenant") String tenant,
            @RequestBody List<ClientePropertyDTO> properties
    );

}
