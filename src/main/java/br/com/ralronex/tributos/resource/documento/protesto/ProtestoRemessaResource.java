/*
 * Handles protest remittances at /api/protesto-remessa. It overrides the inherited listing and
 * adds summary, file and cancellation endpoints. ProtestoRemessaService handles listing,
 * summaries, XML downloads written straight to the servlet response, and creation, removal and URL
 * lookup of stored remittance files. Return-file import is a two-step sequence: the service stores
 * the upload, then ImportacaoRetornoRemessaJobStarter launches a batch job for the same
 * remittance. DocumentoProtestoService produces the combined protest term files and their signed
 * URLs.
 */
package br.com.ralronex.tributos.resource.documento.protesto;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessa;
import br.com.ralronex.tributos.dto.CancelarRemessaProtestoDTO;
import br.com.ralronex.tributos.dto.ProtestoRemessaResumoDTO;
import br.com.ralronex.tributos.params.FileProtestosRemessaParams;
import br.com.ralronex.tributos.params.TxtRemessaParams;
import br.com.ralronex.tributos.service.ProtestoRemessaService;
import br.com.ralronex.tributos.service.batch.protesto.ImportacaoRetornoRemessaJobStarter;
import br.com.ralronex.tributos.service.documento.DocumentoProtestoService;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api/protesto-remessa")
@RequiredArgsConstructor
public class ProtestoRemessaResource extends CrudResource<ProtestoRemessa, Long> {

    private final ProtestoRemessaService protestoRemessaService;
    private final ImportacaoRetornoRemessaJobStarter importacaoRetornoRemessaJobStarter;
    private final DocumentoProtestoService documentoProtestoService;

    /**
     * Overrides the inherited listing so paging and the optional search go through
     * ProtestoRemessaService. The raw ResponseEntity lets the service decide the body type.
     */
    @Override
    @GetMapping
    public ResponseEntity findAll(
        @RequestParam(value = "search", required = false) String search,
        Pageable pageable
    ) {
        return ResponseEntity.ok(protestoRemessaService.findAll(search, pageable));
    }

    /**
     * Returns a summary DTO built by the service for one remittance id.
     */
    @GetMapping("/{id}/resumo")
    public ResponseEntity<ProtestoRemessaResumoDTO> getProtestoRemessaResumo(@PathVariable Long id) {
        return ResponseEntity.ok(protestoRemessaService.getProtestoRemessaResumo(id));
    }

    /**
     * The service writes the XML file straight into the servlet response. The empty ok entity adds
     * no body of its own.
     */
    @GetMapping("/{idProtesto}/download-xml")
    public ResponseEntity<Void> downloadArquivo(@PathVariable Long idProtesto, HttpServletResponse response) throws IOException {
        protestoRemessaService.downloadArquivo(response, idProtesto);
        return ResponseEntity.ok().build();
    }

    /**
     * Same flow as the sent-file download, but for the XML that was received for the remittance.
     */
    @GetMapping("/{idProtesto}/download-xml-recebido")
    public ResponseEntity<Void> downloadArquivoRecebido(@PathVariable Long idProtesto, HttpServletResponse response) throws IOException {
        protestoRemessaService.downloadArquivoRecebido(response, idProtesto);
        return ResponseEntity.ok().build();
    }

    /**
     * Returns a URL string instead of file bytes, so the client downloads the text file from that
     * URL.
     */
    @GetMapping("/download-txt/{idArquivo}")
    public ResponseEntity<String> getUrlDownloadProtestoRemessaArquivoEnv(@PathVariable String idArquivo) {
        return ResponseEntity.ok(protestoRemessaService.getUrlArquivoEnvioRemessa(idArquivo));
    }

    /**
     * Validation runs on params first. Only the remittance id and issue date go to the service,
     * which answers with the updated summary.
     */
    @PostMapping("/gerar-arquivo")
    public ResponseEntity<ProtestoRemessaResumoDTO> createArquivoOnS3(@Valid @RequestBody TxtRemessaParams params) {
        return ResponseEntity.ok(protestoRemessaService.createArquivoOnS3(params.getIdProtestoRemessa(), params.getDataEmissao()));
    }

    /**
     * idArquivo is converted to a UUID before the method runs, so a malformed value fails binding
     * and never reaches the service. Success answers 204.
     */
    @DeleteMapping("/{idProtesto}/deletar-arquivo/{idArquivo}")
    public ResponseEntity<Void> removeArquivoOnS3(@PathVariable Long idProtesto, @PathVariable UUID idArquivo) {
        protestoRemessaService.removeArquivoOnS3(idProtesto, idArquivo);
        return ResponseEntity.noContent().build();
    }

    /**
     * The order matters: the service stores the uploaded return file first, and only then is the
     * import job started for the same id. If storing throws, no job starts. Checked job-launch
     * exceptions, such as an instance already running or complete, propagate to the caller.
     */
    @PostMapping("/{id}/importar-arquivo-retorno")
    public ResponseEntity<Void> importarArquivoRetorno(@RequestParam MultipartFile file, @PathVariable Long id) throws IOException, JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        protestoRemessaService.importarArquivoRetorno(file, id);
        importacaoRetornoRemessaJobStarter.startJob(id);
        return ResponseEntity.ok().build();
    }

    /**
     * Looks up a signed URL for an already generated combined-terms file by its stored UUID.
     */
    @GetMapping("/download-file-all-termos-id-s3/{idAllTermosRemessaArquivoS3}")
    public ResponseEntity<String> downloadFileAllTermosByIdArquivoS3(@PathVariable UUID idAllTermosRemessaArquivoS3) {
        return ResponseEntity.ok(documentoProtestoService.getUrlAssinada(idAllTermosRemessaArquivoS3));
    }

    /**
     * Generates or fetches the combined terms file for one remittance and reference date and
     * returns a string from the service, unlike the endpoint above, which only needs the file id.
     */
    @PostMapping("/download-file-all-termos")
    public ResponseEntity<String> downloadFileAllTermosByIdRemessa(@Valid @RequestBody FileProtestosRemessaParams params) throws IOException {
        return ResponseEntity.ok(documentoProtestoService.downloadFileAllTermosByIdRemessa(params.getIdRemessa(), params.getDataReferencia()));
    }

    /**
     * The body is validated before cancellation. HttpStatus.NO_CONTENT gives the same 204 as
     * noContent() used by the delete endpoint.
     */
    @PostMapping("/{id}/cancelar")
    public ResponseEntity<Void> cancelarRemessa(@PathVariable Long id, @Valid @RequestBody CancelarRemessaProtestoDTO dto) {
        protestoRemessaService.cancelarRemessa(id, dto);
        return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
    }
}
