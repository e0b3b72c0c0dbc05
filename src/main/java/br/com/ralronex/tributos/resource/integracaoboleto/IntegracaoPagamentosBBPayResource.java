/*
 * Serves GET /api/bbpay/pagamentos. Every query parameter is passed as a map to
 * ConsultaPagamentoBBPayService, and its payment list response is returned with 200.
 */
package br.com.ralronex.tributos.resource.integracaoboleto;

import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.PagamentoBBPayResponseDTO;
import br.com.ralronex.tributos.service.integracaoboleto.bancodobrasil.ConsultaPagamentoBBPayService;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/bbpay/pagamentos")
@RequiredArgsConstructor
@Slf4j
public class IntegracaoPagamentosBBPayResource {

    private final ConsultaPagamentoBBPayService consultaPagamentoBBPayService;

    @GetMapping()
    public ResponseEntity<PagamentoBBPayResponseDTO> listarPagamentos(@RequestParam Map<String, Object> queryMap) {
        log.debug("Iniciando requisição para consultar os pagamentos {}");
        PagamentoBBPayResponseDTO pagamentosBBPayResponseDTO = consultaPagamentoBBPayService.listarPagamentos(queryMap);

        return ResponseEntity.ok(pagamentosBBPayResponseDTO);
    }
}
