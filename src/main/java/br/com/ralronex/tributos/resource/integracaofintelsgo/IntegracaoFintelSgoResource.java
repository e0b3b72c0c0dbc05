/*
 * Serves paged query results for the Fintel SGO integration, with a numeric path segment selecting
 * the kind of integration. The code is turned into IntegracaoFintelSgoEnum and passed to
 * IntegracaoFintelSgoService together with the Pageable and with filter fields bound from the
 * query string, and the service's page is returned as is.
 */
package br.com.ralronex.tributos.resource.integracaofintelsgo;

import br.com.ralronex.tributos.dto.integracaofintelsgo.FiltroIntegracaoFintelSgoDTO;
import br.com.ralronex.tributos.enums.integracaofintelsgo.IntegracaoFintelSgoEnum;
import br.com.ralronex.tributos.service.integracaofintelsgo.IntegracaoFintelSgoService;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("/api/integracaofintelsgo")
@RestController
@RequiredArgsConstructor
public class IntegracaoFintelSgoResource {

    private final IntegracaoFintelSgoService integracaoFintelSgoService;

    /**
     * The response uses a raw Page because the service picks the element type per integration; the
     * filter DTO has no annotation, so Spring binds it from request parameters.
     */
    @GetMapping("/{tipo}")
    public ResponseEntity<Page> findByData(@PathVariable("tipo") Long tipo, FiltroIntegracaoFintelSgoDTO filtroCadastroAvulsoIntegracaoDTO, Pageable pageable) {
        IntegracaoFintelSgoEnum integracao = IntegracaoFintelSgoEnum.fromCodigo(tipo);

        Page<?> page = integracaoFintelSgoService.findAllByIntegracao(integracao, filtroCadastroAvulsoIntegracaoDTO, pageable);

        return ResponseEntity.ok(page);
    }
}
