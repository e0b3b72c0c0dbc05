/*
 * Feign client that fetches user payloads from the console API's sincronizar resource, either all
 * of a tenant's payloads as one unpaged list or a single payload by id.
 */
package br.com.ralronex.console.client.feign;

import br.com.ralronex.console.client.config.ConsoleAuthenticationConfiguration;
import br.com.ralronex.console.dto.UsuarioPayloadDTO;

import java.util.List;
import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

@FeignClient(
        name = "console-sincronizar",
        url = "${ralronex.console-api:http://localhost:8888}/api/sincronizar",
        configuration = ConsoleAuthenticationConfiguration.class
)
public interface SincronizarFeignClient {

    /**
     * The whole result comes in one response, decoded into a List with no paging parameters.
     */
    @GetMapping("/{tenant}/usuarios")
    List<UsuarioPayloadDTO> getAllUsuariosParaSincronizar(@PathVariable("tenant") String tenant);

    /**
     * Puts both the tenant and the user UUID in the path and decodes a single UsuarioPayloadDTO.
     */
    @GetMapping("/{tenant}/individual/{id}")
    UsuarioPayloadDTO getUsuarioByIdParaSincronizar(@PathVariable("tenant") String tenant,
                                                     @PathVariable("id") UUID id);

}
