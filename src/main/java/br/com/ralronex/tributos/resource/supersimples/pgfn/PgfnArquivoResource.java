/*
 * Serves /api/pgfn-arquivo for PgfnArquivo files and their items: paged search and lookup, upload
 * followed by an import job, and verification and processing either for all items of a file
 * through job starters or for one item through PgfnArquivoItemService. File-level calls go to
 * PgfnArquivoService and item-level calls go to PgfnArquivoItemService. Both batch triggers call
 * validateConfiguracao before starting their job, so a failing configuration check stops the
 * launch; the single-item triggers make no such call in this class.
 */
package br.com.ralronex.tributos.resource.supersimples.pgfn;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnArquivo;
import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnArquivoDTO;
import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnArquivoItemDTO;
import br.com.ralronex.tributos.service.supersimples.pgfn.ImportacaoArquivoPgfnJobStarter;
import br.com.ralronex.tributos.service.supersimples.pgfn.PgfnArquivoItemService;
import br.com.ralronex.tributos.service.supersimples.pgfn.PgfnArquivoService;
import br.com.ralronex.tributos.service.supersimples.pgfn.ProcessamentoArquivoPgfnJobStarter;
import br.com.ralronex.tributos.service.supersimples.pgfn.VerificacaoArquivoPgfnJobStarter;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequiredArgsConstructor
@RequestMapping("/api/pgfn-arquivo")
public class PgfnArquivoResource {

    /**
     * Five final collaborators are injected through the Lombok-generated constructor: two services
     * and three job starters, one each for import, verification and processing.
     */
    private final PgfnArquivoService pgfnArquivoService;
    private final PgfnArquivoItemService pgfnArquivoItemService;
    private final ImportacaoArquivoPgfnJobStarter importacaoArquivoPgfnJobStarter;
    private final VerificacaoArquivoPgfnJobStarter verificacaoArquivoPgfnJobStarter;
    private final ProcessamentoArquivoPgfnJobStarter processamentoArquivoPgfnJobStarter;

    @GetMapping("/{id}")
    public ResponseEntity<PgfnArquivoDTO> findOne(@PathVariable("id") Long id) {
        // An absent file raises the RestException.notFound exception; a found one is mapped with
        // PgfnArquivoDTO.from and returned with 200.
        return pgfnArquivoService.findById(id)
                .map(PgfnArquivoDTO::from)
                .map(ResponseEntity::ok)
                .orElseThrow(RestException::notFound);
    }

    @GetMapping
    public ResponseEntity<Page<PgfnArquivoDTO>> search(@RequestParam(value = "search", required = false) String search, Pageable pageable) {
        // search may be null when it is omitted; the returned page is mapped to DTOs and keeps its
        // paging metadata.
        Page<PgfnArquivo> pgfnArquivos = pgfnArquivoService.findByRsql(search, pageable);
        return ResponseEntity.ok(pgfnArquivos.map(PgfnArquivoDTO::from));
    }

    @PostMapping("/importar")
    public ResponseEntity<PgfnArquivoDTO> importar(@RequestParam MultipartFile file) throws IOException, JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        // importArquivo must succeed before the import job starts, because the starter takes the
        // entity it returns; if it throws, no job is launched.
        PgfnArquivo pgfnArquivo = pgfnArquivoService.importArquivo(file);
        importacaoArquivoPgfnJobStarter.startJob(pgfnArquivo);
        return ResponseEntity.ok(PgfnArquivoDTO.from(pgfnArquivo));
    }

    @PostMapping("/{id}/itens/verificar")
    public ResponseEntity<Void> verificarItensBatch(@PathVariable("id") Long id) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        // The configuration check comes first: if it throws, startJob is never reached, so no
        // verification job is launched for this file.
        pgfnArquivoService.validateConfiguracao();
        verificacaoArquivoPgfnJobStarter.startJob(id);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/itens/{idItem}/verificar")
    public ResponseEntity<Void> verificarItem(@PathVariable("idItem") Long iditem) {
        // One item is verified within the request through the item service; this path does not
        // call validateConfiguracao.
        pgfnArquivoItemService.findItemAndVerificar(iditem);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/{id}/itens/processar")
    public ResponseEntity<Void> processarItensBatch(@PathVariable("id") Long id) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        // Same order as batch verification: the configuration check guards the launch of the
        // processing job.
        pgfnArquivoService.validateConfiguracao();
        processamentoArquivoPgfnJobStarter.startJob(id);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/itens/{idItem}/processar")
    public ResponseEntity<Void> processarItem(@PathVariable("idItem") Long iditem) {
        // Processes a single item through the item service within the request and returns 200 with
        // an empty body.
        pgfnArquivoItemService.findItemAndProcessar(iditem);
        return ResponseEntity.ok().build();
    }

    @GetMapping("/{id}/itens")
    public ResponseEntity<Page<PgfnArquivoItemDTO>> searchItens(@PathVariable("id") Long id,
                                                                @RequestParam(value = "search", required = false) String search,
                                                                Pageable pageable) {
        // The item service already returns DTOs, so no mapping is done here.
        return ResponseEntity.ok(pgfnArquivoItemService.searchItens(id, search, pageable));
    }

    @GetMapping("/itens/{idItem}")
    public ResponseEntity<PgfnArquivoItemDTO> findOneItem(@PathVariable("idItem") Long idItem) {
        // Built with the PgfnArquivoItemDTO constructor; an unknown item id raises the
        // RestException.notFound exception.
        return pgfnArquivoItemService.findById(idItem)
                .map(PgfnArquivoItemDTO::new)
                .map(ResponseEntity::ok)
                .orElseThrow(RestException::notFound);
    }

}
