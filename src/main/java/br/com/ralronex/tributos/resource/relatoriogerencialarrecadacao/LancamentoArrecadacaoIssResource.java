/*
 * Provides REST entry points for the ISS collection report. A POST launches the batch job for an
 * exercicio and month through LancamentoArrecadacaoIssJobStarter. A GET returns the annual,
 * monthly and debt collection summary from LancamentoArrecadacaoIssService. The two endpoints
 * share no state in this class.
 */
package br.com.ralronex.tributos.resource.relatoriogerencialarrecadacao;

import br.com.ralronex.tributos.dto.relatoriogerencial.ArrecadacaoAnualMesDividaDTO;
import br.com.ralronex.tributos.service.relatoriogerencial.lancamentoarrecadacaoiss.LancamentoArrecadacaoIssJobStarter;
import br.com.ralronex.tributos.service.relatoriogerencial.lancamentoarrecadacaoiss.LancamentoArrecadacaoIssService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/relatoriogerencial/lancamento-arrecadacao-iss")
@RequiredArgsConstructor
public class LancamentoArrecadacaoIssResource {

    private final LancamentoArrecadacaoIssJobStarter lancamentoArrecadacaoIssJobStarter;
    private final LancamentoArrecadacaoIssService lancamentoArrecadacaoIssService;

    /**
     * Spring Batch launch exceptions from startJob propagate unchanged. On a normal return the
     * client gets 200 with an empty body.
     */
    @PostMapping(value = "/{exercicio}/{mesAnalise}")
    public ResponseEntity<Void> lancamentoArrecadacaoIss(@PathVariable("exercicio") Long exercicio,
                                                         @PathVariable("mesAnalise") Long mesAnalise
    ) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        lancamentoArrecadacaoIssJobStarter.startJob(exercicio, mesAnalise);
        return ResponseEntity.ok().build();
    }

    @GetMapping(value = "/resumo/{exercicio}/{mes}")
    public ResponseEntity<List<ArrecadacaoAnualMesDividaDTO>> findResumoArredacaoAnualMesDivida(
            @PathVariable("exercicio") Long exercicio,
            @PathVariable("mes") Long mes) {
        List<ArrecadacaoAnualMesDividaDTO> dto = lancamentoArrecadacaoIssService.findResumoArredacaoAnualMesDivida(exercicio, mes);
        return ResponseEntity.ok(dto);
    }
}
