/*
 * Exposes HTTP endpoints for reversing installment agreements. These cover a judicial-notice
 * check, the cancellation term as a PDF, and simulating, performing and undoing a single reversal.
 * A batch reversal can also be started and then polled. Single-reversal work goes to
 * AiseEstornoParcelamentoService. The batch path hands the whole request list to
 * EstornoParcelamentoEmLoteJobStarter and returns the job's execution id. The client passes that
 * id to the progress endpoint, which reads the snapshot held by progressSnapshotService. The class
 * extends ReadOnlyResource for EstornoParcelamento keyed by Long.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.core.utils.web.ResponseUtils;
import br.com.ralronex.tributos.domain.parcelamento.EstornoParcelamento;
import br.com.ralronex.tributos.dto.parcelamento.AiseEstornoParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.SimulacaoEstornoParcelamentoDTO;
import br.com.ralronex.tributos.notification.dto.EstornoParcelamentoEmLoteProgressDTO;
import br.com.ralronex.tributos.service.EstornoParcelamentoEmLoteProgressSnapshotService;
import br.com.ralronex.tributos.service.batch.estornoparcelamento.EstornoParcelamentoEmLoteJobStarter;
import br.com.ralronex.tributos.service.parcelamento.EstornoParcelamentoSubJudiceValidator;
import br.com.ralronex.tributos.service.ws.AiseEstornoParcelamentoService;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.JobExecution;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping("/api/estornos-parcelamento")
@Slf4j
@RequiredArgsConstructor
public class EstornoParcelamentoResource extends ReadOnlyResource<EstornoParcelamento, Long> {

    private final AiseEstornoParcelamentoService aiseEstornoParcelamentoService;
    private final EstornoParcelamentoEmLoteJobStarter estornoParcelamentoEmLoteJobStarter;
    private final EstornoParcelamentoEmLoteProgressSnapshotService progressSnapshotService;
    private final EstornoParcelamentoSubJudiceValidator estornoParcelamentoSubJudiceValidator;

    @GetMapping("/parcelamento/{idParcelamento}/aviso-judicial")
    public ResponseEntity<Map<String, String>> getAvisoJudicial(@PathVariable Long idParcelamento) {
        // The answer is always 200: {"aviso": text} when the validator yields a notice, otherwise
        // an empty JSON object, so clients must test for the key rather than the status.
        return this.estornoParcelamentoSubJudiceValidator.getAvisoParaEstornoIndividual(idParcelamento)
                .map(aviso -> ResponseEntity.ok(Map.of("aviso", aviso)))
                .orElseGet(() -> ResponseEntity.ok(Map.of()));
    }

    @GetMapping("/{idParcelamento}/imprimir-termo-cancelamento")
    public void imprimirTermoCancelamento(@PathVariable Long idParcelamento, HttpServletResponse response) throws IOException {
        byte[] arquivo = this.aiseEstornoParcelamentoService.imprimirTermoCancelamento(idParcelamento);
        // A null document from the service becomes a 400 with a fixed message, and nothing is
        // written to the servlet response.
        if (arquivo == null) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "Não foi possível gerar o termo de estorno de parcelamento.");
        } else {
            // Example: idParcelamento 42 gives the download name
            // termo-estorno-parcelamento-42.pdf.
            String nomeArquivo = String.format("termo-estorno-parcelamento-%d.pdf", idParcelamento);
            ResponseUtils.writePdfToResponse(response, arquivo, nomeArquivo);
        }
    }

    @PostMapping("/simular")
    public ResponseEntity<SimulacaoEstornoParcelamentoDTO> simularEstornoParcelamento(@RequestBody AiseEstornoParcelamentoDTO request) {
        return ResponseEntity.ok(aiseEstornoParcelamentoService.simularEstornoParcelamento(request));
    }

    @PostMapping
    public ResponseEntity<AiseEstornoParcelamentoDTO> estornarParcelamento(@RequestBody AiseEstornoParcelamentoDTO request) {
        return ResponseEntity.ok(aiseEstornoParcelamentoService.estornarParcelamento(request));
    }

    @PostMapping("/{idEstornoParcelamento}/desfazer")
    public ResponseEntity<AiseEstornoParcelamentoDTO> desfazerEstornoParcelamento(@PathVariable Long idEstornoParcelamento) {
        // The response body is empty even though the declared type names the DTO.
        aiseEstornoParcelamentoService.desfazerEstornoParcelamento(idEstornoParcelamento);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/estorno-parcelamento-em-lote")
    public ResponseEntity<Map<String, Long>> estornoParcelamentoEmLote(@RequestBody List<AiseEstornoParcelamentoDTO> requests) {
        try {
            // Answers 202 Accepted with {"executionId": id}; the client then polls
            // getProgressoEstornoEmLote with that id.
            JobExecution jobExecution = estornoParcelamentoEmLoteJobStarter.startJob(requests);
            return ResponseEntity.accepted().body(Map.of("executionId", jobExecution.getId()));
        } catch (EloValidationException e) {
            log.error("Erro ao iniciar job de estorno de parcelamento em lote", e);
            throw new EloValidationException("Erro ao iniciar o processamento em lote: " + e.getMessage());
        } catch (Exception e) {
            log.error("Erro ao iniciar job de estorno de parcelamento em lote", e);
            throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR, "Erro ao iniciar o processamento em lote: " + e.getMessage());
        }
    }

    @GetMapping("/estorno-parcelamento-em-lote/progresso/{executionId}")
    public ResponseEntity<EstornoParcelamentoEmLoteProgressDTO> getProgressoEstornoEmLote(@PathVariable Long executionId) {
        // 204 No Content when no snapshot exists for the id, for example an unknown id; otherwise
        // 200 with the snapshot.
        return progressSnapshotService.findByExecutionId(executionId)
                .map(ResponseEntity::ok)
                .orElseGet(() -> ResponseEntity.noContent().build());
    }

}
