/*
 * Serves the accounting-integration endpoints: reading a batch, integrating a batch, integrating a
 * set of days, and republishing financial or patrimonial integrations. Batch integration and
 * republishing run synchronously and answer with an empty 200. Integration by dates is split into
 * two steps. The closed-day check runs while the request is handled, and the remaining work runs
 * in a Callable that Spring MVC executes asynchronously.
 */
package br.com.ralronex.tributos.resource.integracaocontabil;

import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoPatrimonialContabilidadeDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteIntegracaoContabilDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.SolicitacaoIntegracaoDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.MovimentacaoDiariaService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.integracaocontabil.IntegracaoContabilService;
import br.com.ralronex.tributos.service.integracaocontabil.IntegracaoPatrimonialService;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.Callable;

import javax.transaction.Transactional;
import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/integracao-contabil")
@AllArgsConstructor
public class IntegracaoContabilResource {

    private final IntegracaoContabilService integracaoContabilService;
    private final IntegracaoPatrimonialService integracaoPatrimonialService;
    private final TarefaAssincronaService tarefaAssincronaService;
    private final MovimentacaoDiariaService movimentacaoDiariaService;

    @GetMapping("/lote/{id}")
    public ResponseEntity<LoteIntegracaoContabilDTO> load(@PathVariable("id") Long id) {
        return ResponseEntity.ok(integracaoContabilService.loadInformacoesLote(id));
    }

    @PostMapping("/integrar-lote")
    public ResponseEntity<Void> integrarLote(@RequestBody @Valid SolicitacaoIntegracaoDTO lote) {
        integracaoContabilService.integrarLote(lote);
        return ResponseEntity.ok().build();
    }

    /**
     * If validaSituacaoFechadaParaIntegracaoContabil throws, the request fails before any async
     * work starts. Inside the callable, the user is read first, then the check against tasks
     * already processing the same dates runs, and only then is the integration started. Returning
     * null gives an empty body.
     */
    @PostMapping("/integrar-datas")
    public Callable<Void> integrarDatas(@RequestBody List<LocalDate> datasSelecionadas) {
        movimentacaoDiariaService.validaSituacaoFechadaParaIntegracaoContabil(datasSelecionadas);

        return () -> {
            UserSecurityDTO userSecurityDTO = SecurityUtils.getUserSecurityDTO();
            tarefaAssincronaService.validarTarefaIntegracaoContabilProcessandoComMesmaData(datasSelecionadas);
            integracaoContabilService.integrarDatasAssincrono(datasSelecionadas, userSecurityDTO);
            return null;
        };
    }

    /**
     * Marked with javax Transactional, so the republish call runs inside a transaction opened
     * around this endpoint.
     */
    @PostMapping("/republish/{id}")
    @Transactional
    public ResponseEntity<Void> republishIntegracaoFinanceira(@PathVariable("id") Long id) {
        integracaoContabilService.republish(id);
        return ResponseEntity.ok().build();
    }

    /**
     * An empty Optional from the service becomes a 404 with no body; a found record becomes a 200
     * with the DTO.
     */
    @GetMapping("/patrimonial/{id}")
    public ResponseEntity<IntegracaoPatrimonialContabilidadeDTO> loadIntegracaoPatrimonial(@PathVariable("id") Long id) {
        return integracaoPatrimonialService.findByIdDTO(id)
                .map(ResponseEntity::ok)
                .orElseGet(() -> ResponseEntity.notFound().build());
    }

    /**
     * Unlike the financial republish above, this call is not marked transactional here.
     */
    @PostMapping("/patrimonial/republish/{id}")
    public ResponseEntity<Void> republishIntegracaoPatrimonial(@PathVariable("id") Long id) {
        integracaoPatrimonialService.republish(id);
        return ResponseEntity.ok().build();
    }
}
