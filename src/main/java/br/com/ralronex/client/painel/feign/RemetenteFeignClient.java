/*
 * Pages sender records from the painel API at /painel-api/api/remetentes, defaulting to
 * localhost:8010. search is optional and may be null, and the Pageable supplies the page request.
 */
package br.com.ralronex.client.painel.feign;

import br.com.ralronex.core.utils.EloPage;
import br.com.ralronex.lib.painel.dto.RemetenteDTO;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "remetente",
        url = "${eureka-host:http://localhost:8010}/painel-api/api/remetentes")
public interface RemetenteFeignClient {

    @GetMapping
    EloPage<RemetenteDTO> findAll(@RequestParam(name = "search", required = false) final String search, Pageable p) ;

}
