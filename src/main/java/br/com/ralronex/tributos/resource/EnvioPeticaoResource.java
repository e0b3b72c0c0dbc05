/*
 * Handles sending petitions and their CDAs onward. Three read endpoints list the CDAs without a
 * signature for one petition, for a batch (lote) or for a list of petitions. These lists let a
 * caller check signatures before sending. Sending can cover one petition, a list or a whole lote.
 * Single and list sends go through EnviarPeticaoService, while a lote send starts a Spring Batch
 * job.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.documento.peticao.CdaSemAssinaturaDTO;
import br.com.ralronex.tributos.service.batch.EnvioLotePeticaoProcuradoriaStarter;
import br.com.ralronex.tributos.service.documento.EnviarPeticaoService;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/envio-peticoes")
@RequiredArgsConstructor
public class EnvioPeticaoResource {
    private final EnviarPeticaoService enviarPeticaoService;
    /**
     * The starter launches the batch job for a lote. Its job exceptions reach the client
     * unchanged.
     */
    private final EnvioLotePeticaoProcuradoriaStarter envioPeticaoProcuradoriaStarter;

    /**
     * Each cdas-sem-assinatura variant returns the service's list as it is, with no filtering
     * here.
     */
    @GetMapping("/{idPeticao}/cdas-sem-assinatura")
    public ResponseEntity<List<CdaSemAssinaturaDTO>> cdasSemAssinatura(@PathVariable Long idPeticao) {
        return ResponseEntity.ok(this.enviarPeticaoService.getCdasSemAssinatura(idPeticao));
    }

    /**
     * Same check, scoped to every petition in a lote.
     */
    @GetMapping("/lote/{idLote}/cdas-sem-assinatura")
    public ResponseEntity<List<CdaSemAssinaturaDTO>> cdasSemAssinaturaLote(@PathVariable Long idLote) {
        return ResponseEntity.ok(this.enviarPeticaoService.getCdasSemAssinaturaLote(idLote));
    }

    /**
     * Uses POST so the list of petition ids can be sent in the body.
     */
    @PostMapping("/cdas-sem-assinatura")
    public ResponseEntity<List<CdaSemAssinaturaDTO>> cdasSemAssinaturaPeticoes(@RequestBody List<Long> idsPeticoes) {
        return ResponseEntity.ok(this.enviarPeticaoService.getCdasSemAssinaturaPeticoes(idsPeticoes));
    }

    /**
     * Sending one petition calls the service that groups the petition file with its CDAs. The
     * reply has no body.
     */
    @PostMapping("/{idPeticao}")
    public ResponseEntity<Void> enviarPeticaoProcuradoria(@PathVariable Long idPeticao) throws IOException {
        this.enviarPeticaoService.agruparArquivoPeticaoLoteCda(idPeticao);
        return ResponseEntity.ok().build();
    }

    /**
     * The map the service returns is sent as the JSON body, so its keys define what the client
     * sees.
     */
    @PostMapping
    public ResponseEntity<Map<String, Object>> enviarPeticoesProcuradoria(@RequestBody List<Long> idsPeticoes) {
        return ResponseEntity.ok(enviarPeticaoService.enviarPeticoesProcuradoria(idsPeticoes));
    }

    /**
     * The reply is 200 once startJob returns; this method does not wait for the job's work.
     */
    @PostMapping("/lote/{idLote}")
    public ResponseEntity<Void> enviarLotePeticaoProcuradoria(@PathVariable Long idLote) throws IOException, JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        envioPeticaoProcuradoriaStarter.startJob(idLote);
        return ResponseEntity.ok().build();
    }
}
