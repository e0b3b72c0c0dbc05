package br.com.ralronex.protocolo.client.feign;

import br.com.ralronex.core.utils.EloPage;
import br.com.ralronex.protocolo.dto.ProcessoDTO;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Reads processes of the protocolo service. The base URL comes from the eureka-host property,
 * falling back to the local default when unset, with /protocolo-api/api/processos appended.
 */
@FeignClient(name = "protocolo-processos", url = "${eureka-host:http://localhost:4200}/protocolo-api/api/processos")
public interface ProcessoClientFeign {

    /**
     * search is an RSQL filter (e.g. "((id.numero==123))"); search and entidade may be null and are
     * then left out of the query. The Pageable's page, size and sort go as query parameters.
     */
    @GetMapping
    EloPage<ProcessoDTO> findAll(@RequestParam(value = "search", required = false) String search,
                                 Pageable pageable,
                                 @RequestParam(value = "entidade", required = false) Long entidade);
}
