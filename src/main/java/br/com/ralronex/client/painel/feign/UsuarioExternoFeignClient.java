/*
 * Creates and pages external users in the painel API at localhost:4200 unless eureka-host is set;
 * creation posts a UsuarioDTO and returns one.
 */
package br.com.ralronex.client.painel.feign;

import br.com.ralronex.console.dto.UsuarioDTO;
import br.com.ralronex.console.dto.UsuarioExternoDTO;
import br.com.ralronex.console.utils.Page;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "usuario-externo",
        url = "${eureka-host:http://localhost:4200}/painel-api/api/usuarios-externos")
public interface UsuarioExternoFeignClient {

    @PostMapping
    UsuarioDTO create(@RequestBody UsuarioDTO usuario);

    /**
     * Returns the console Page type rather than the EloPage used by the other painel clients, and
     * takes an optional search filter.
     */
    @GetMapping
    Page<UsuarioExternoDTO> findAll(@RequestParam(value = "search", required = false) final String search, final Pageable pageable);

}
