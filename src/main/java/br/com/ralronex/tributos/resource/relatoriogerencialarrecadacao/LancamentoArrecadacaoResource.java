/*
 * Provides REST entry points for the yearly collection report. A POST asks
 * LancamentoArrecadacaoService to start the job for an exercicio, and a GET reads that exercicio's
 * summary from the same service.
 */
package br.com.ralronex.tributos.resource.relatoriogerencialarrecadacao;

import br.com.ralronex.tributos.dto.relatoriogerencial.LancamentoArrecadacaoDTO;
import br.com.ralronex.tributos.service.relatoriogerencial.lancamentoarrecadacao.LancamentoArrecadacaoService;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/relatoriogerencial/lancamento-arrecadacao")
@RequiredArgsConstructor
public class LancamentoArrecadacaoResource {

    private final LancamentoArrecadacaoService lancamentoArrecadacaoService;

    /**
     * Unlike the other report launchers, this endpoint declares no checked batch exceptions,
     * because the service method it calls declares none. The response is 200 with no body once the
     * call returns.
     */
    @PostMapping(value = "/{exercicio}")
    public ResponseEntity<Void> lancamentoArrecadacao(@PathVariable("exercicio") Long exercicio) {
        lancamentoArrecadacaoService.startJobLancamentoArrecadacao(exercicio);
        return ResponseEntity.ok().build();
    }

    @GetMapping(value = "/resumo/{exercicio}")
    public ResponseEntity<LancamentoArrecadacaoDTO> findResumoLancamentoArrecadacao(@PathVariable("exercicio") Long exercicio) {
        LancamentoArrecadacaoDTO dto = lancamentoArrecadacaoService.findResumoLancamentoArrecadacao(exercicio);
        return ResponseEntity.ok(dto);
    }
}
