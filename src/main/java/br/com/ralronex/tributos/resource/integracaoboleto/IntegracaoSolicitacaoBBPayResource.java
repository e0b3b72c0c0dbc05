/*
 * Serves BB Pay payment requests under /api/bbpay/solicitacoes. POST creates one for a boleto
 * through IntegracaoBoletoBBPayService and GET lists them, each response being the service result
 * wrapped in 200. No state is kept beyond the injected service.
 */
package br.com.ralronex.tributos.resource.integracaoboleto;

import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.ConsultaSolicitacaoBBPayResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.IntegracaoSolicitacaoBBPayDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.SolicitacaoResponseBBPayDTO;
import br.com.ralronex.tributos.service.integracaoboleto.bancodobrasil.IntegracaoBoletoBBPayService;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/bbpay/solicitacoes")
@RequiredArgsConstructor
@Slf4j
public class IntegracaoSolicitacaoBBPayResource {

    private final IntegracaoBoletoBBPayService integracaoBoletoBBPayService;

    @PostMapping()
    public ResponseEntity<SolicitacaoResponseBBPayDTO> criarSolicitacao(@RequestBody IntegracaoSolicitacaoBBPayDTO integracaoSolicitacaoBBPay) {
        log.debug("Iniciando requisição para criar uma solicitacao de pagamento com o BB PAY {}", integracaoSolicitacaoBBPay.getIdBloqueto());
        SolicitacaoResponseBBPayDTO solicitacaoPagamentoBBPayResponseDTO = integracaoBoletoBBPayService.criarSolicitacao(integracaoSolicitacaoBBPay);

        return ResponseEntity.ok(solicitacaoPagamentoBBPayResponseDTO);
    }

    /**
     * All query parameters are forwarded as a map holding the first value of each name. How the
     * listing filter is read is decided only by the service.
     */
    @GetMapping()
    public ResponseEntity<ConsultaSolicitacaoBBPayResponseDTO> listarSolicitacoes(@RequestParam Map<String, Object> queryMap) {
        log.debug("Iniciando requisição para listar as solicitacoes criadas");
        ConsultaSolicitacaoBBPayResponseDTO solicitacaoConsultaBBPay = integracaoBoletoBBPayService.listarSolicitacoes(queryMap);
        return ResponseEntity.ok(solicitacaoConsultaBBPay);
    }
}
