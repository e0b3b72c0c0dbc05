/*
 * Exposes one POST endpoint that starts a single-quota bonus calculation. It first persists a
 * calculation record through CalculoBonificacaoService, then launches the batch job with that
 * record's id, and returns the job execution id to the caller. Both collaborators are injected
 * through the constructor into final fields, so the resource keeps no per-request state.
 */
package br.com.ralronex.tributos.resource.bonificacao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.batch.bonificacaocotaunica.BonificacaoCotaUnicaJobStarter;
import br.com.ralronex.tributos.domain.bonificacao.CalculoBonificacaoCotaUnica;
import br.com.ralronex.tributos.dto.bonificacao.CriacaoBonificacaoCotaUnicaDTO;
import br.com.ralronex.tributos.service.bonificacao.CalculoBonificacaoService;

import java.util.HashMap;
import java.util.Map;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Resource para iniciar cálculo batch de bonificação cota única
 */
@RestController
@RequestMapping("/api/bonificacoes-cota-unica/calculo")
public class BonificacaoCotaUnicaCalculoResource {

    private final BonificacaoCotaUnicaJobStarter jobStarter;
    private final CalculoBonificacaoService calculoBonificacaoService;

    public BonificacaoCotaUnicaCalculoResource(
            BonificacaoCotaUnicaJobStarter jobStarter,
            CalculoBonificacaoService calculoBonificacaoService) {
        this.jobStarter = jobStarter;
        this.calculoBonificacaoService = calculoBonificacaoService;
    }

    /**
     * Inicia o cálculo batch de bonificação cota única
     */
    @PostMapping("/calcular-cadastros")
    public ResponseEntity<Map<String, Object>> calcularCadastros(
            @Valid @RequestBody CriacaoBonificacaoCotaUnicaDTO dto) {

        // The record must be created before the job starts, because the job receives
        // calculo.getId() as a parameter. Cadastros is trimmed, or left null, for the record,
        // while the job is given dto.getCadastros() as received.
        try {
            // Cria o registro de cálculo
            CalculoBonificacaoCotaUnica calculo = calculoBonificacaoService.criarCalculo(
                    dto.getEntidade(),
                    dto.getExercicio(),
                    dto.getGuiasRecolhimento(),
                    dto.getTipoCadastro(),
                    dto.getCadastros() != null ? dto.getCadastros().trim() : null
            );

            // Inicia o job batch passando o ID do cálculo criado
            Long jobExecutionId = jobStarter.iniciar(
                    dto.getEntidade(),
                    dto.getExercicio(),
                    dto.getGuiasRecolhimento(),
                    dto.getTipoCadastro(),
                    calculo.getId(),
                    dto.getCadastros());

            // The body is a one-entry map, e.g. {"jobExecutionId": 42}, which identifies the batch
            // run that was just launched.
            Map<String, Object> response = new HashMap<>();
            response.put("jobExecutionId", jobExecutionId);

            return ResponseEntity.ok(response);
        } catch (Exception e) {
            // Any exception from either call, checked or unchecked, becomes an
            // EloValidationException whose message prefixes the cause's message. The original
            // exception object is not attached as a cause.
            throw new EloValidationException("Erro ao iniciar cálculo batch: " + e.getMessage());
        }
    }
}
