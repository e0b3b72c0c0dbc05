/*
 * Sends an existing negativação to the integration, either to register it or to remove it. Each
 * endpoint first loads the Negativacao by its path id through NegativacaoService. It then passes
 * the record and the operation type to IntegracaoNegativacaoReceiver, and the receiver's summary
 * DTO becomes the 200 response body.
 */
package br.com.ralronex.tributos.resource.negativacao;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.negativacao.Negativacao;
import br.com.ralronex.tributos.dto.negativacao.NegativacaoResumoDTO;
import br.com.ralronex.tributos.enums.integracaonegativacao.TipoIntegracaoNegativacao;
import br.com.ralronex.tributos.service.integracaonegativacao.IntegracaoNegativacaoReceiver;
import br.com.ralronex.tributos.service.negativacao.NegativacaoService;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/integracao-negativacao")
@RequiredArgsConstructor
public class IntegracaoNegativacaoResource {
    private final IntegracaoNegativacaoReceiver integracaoNegativacaoReceiver;
    private final NegativacaoService negativacaoService;

    @PostMapping("/{id}/registrar")
    public ResponseEntity<NegativacaoResumoDTO> registrarNegativacao(@PathVariable Long id) {
        // An unknown id stops here with a RestException that carries NOT_FOUND and the id in its
        // message, so the receiver is never called without a loaded record.
        Negativacao negativacao = negativacaoService.findById(id).orElseThrow(() -> new RestException(HttpStatus.NOT_FOUND, String.format("Negativação '%d' não Encontrada.", id)));
        return ResponseEntity.ok(integracaoNegativacaoReceiver.receiveRequest(negativacao, TipoIntegracaoNegativacao.INCLUSAO));
    }

    @PostMapping("/{id}/excluir")
    public ResponseEntity<NegativacaoResumoDTO> excluirNegativacao(@PathVariable Long id) {
        Negativacao negativacao = negativacaoService.findById(id).orElseThrow(() -> new RestException(HttpStatus.NOT_FOUND, String.format("Negativação '%d' não Encontrada.", id)));
        // The lookup is the same as for registration; only the TipoIntegracaoNegativacao differs,
        // EXCLUSAO instead of INCLUSAO.
        return ResponseEntity.ok(integracaoNegativacaoReceiver.receiveRequest(negativacao, TipoIntegracaoNegativacao.EXCLUSAO));
    }
}
