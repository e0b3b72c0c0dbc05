/*
 * Exposes REST endpoints under /api/dassenda-arquivos for DassendaArquivo records and their
 * calculations: paged search and lookup of files, file upload, and verification of calculations
 * one at a time or for a whole file. Each handler delegates to DassendaArquivoService or to one of
 * two job starters, and maps domain objects to DTOs before responding. An upload must be saved
 * through the service before the import job starts, because the starter receives the saved entity.
 * The Spring Batch launch exceptions declared by the starters pass straight out of the handlers.
 */
package br.com.ralronex.tributos.resource.supersimples.dassenda;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.supersimples.dassenda.DassendaArquivo;
import br.com.ralronex.tributos.dto.supersimples.dassenda.DassendaArquivoCalculoDTO;
import br.com.ralronex.tributos.dto.supersimples.dassenda.DassendaArquivoDTO;
import br.com.ralronex.tributos.service.supersimples.dassenda.DassendaArquivoService;
import br.com.ralronex.tributos.service.supersimples.dassenda.ImportacaoArquivoDassendaJobStarter;
import br.com.ralronex.tributos.service.supersimples.dassenda.VerificacaoArquivoDassendaJobStarter;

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
@RequestMapping("/api/dassenda-arquivos")
public class DassendaArquivoResource {

    /**
     * Lombok's RequiredArgsConstructor generates a constructor taking these three final fields,
     * and Spring injects the service and both job starters through it.
     */
    private final DassendaArquivoService service;
    private final ImportacaoArquivoDassendaJobStarter importacaoArquivoDassendaJobStarter;
    private final VerificacaoArquivoDassendaJobStarter verificacaoArquivoDassendaJobStarter;

    @GetMapping("/{id}")
    public ResponseEntity<DassendaArquivoDTO> findOne(@PathVariable("id") Long id) {
        // An empty Optional from the service becomes the exception supplied by
        // RestException.notFound instead of a null body; a present entity is converted with
        // DassendaArquivoDTO.from and wrapped in a 200 response.
        return service.findById(id)
                .map(DassendaArquivoDTO::from)
                .map(ResponseEntity::ok)
                .orElseThrow(RestException::notFound);
    }

    @GetMapping
    public ResponseEntity<Page<DassendaArquivoDTO>> search(@RequestParam(value = "search", required = false) String search, Pageable pageable) {
        // search is optional and arrives as null when the query parameter is absent; Spring builds
        // pageable from the request's paging parameters, and mapping the Page to DTOs keeps its
        // paging metadata.
        Page<DassendaArquivo> dassendaArquivos = service.findByRsql(search, pageable);
        return ResponseEntity.ok(dassendaArquivos.map(DassendaArquivoDTO::from));
    }

    @PostMapping("/importar")
    public ResponseEntity<DassendaArquivoDTO> importar(@RequestParam MultipartFile file) throws IOException, JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        // validateAndSaveArquivo must run first, because the job starter is handed the entity it
        // returns; if it throws, no job is started and no response body is built.
        DassendaArquivo dassendaArquivo = service.validateAndSaveArquivo(file);
        importacaoArquivoDassendaJobStarter.startJob(dassendaArquivo);
        // The response DTO is built from the same entity object after startJob returns, so it
        // shows that object's state at that moment.
        return ResponseEntity.ok(DassendaArquivoDTO.from(dassendaArquivo));
    }

    @PostMapping("/{id}/calculo/verificar-lote")
    public ResponseEntity<Void> verificarCalculosLote(@PathVariable("id") Long id) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        // Only the id is passed to the verification job starter, and this handler does not check
        // that a file with that id exists.
        verificacaoArquivoDassendaJobStarter.startJob(id);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/calculo/{idCalculo}/verificar")
    public ResponseEntity<Void> verificarCalculo(@PathVariable("idCalculo") Long idCalculo) {
        // A single calculation is verified through the service within the request rather than
        // through a job starter, and the reply is 200 with an empty body.
        service.findCalculoAndVerificar(idCalculo);
        return ResponseEntity.ok().build();
    }

    @GetMapping("/{id}/calculo")
    public ResponseEntity<Page<DassendaArquivoCalculoDTO>> searchCalculos(@PathVariable("id") Long id,
                                                                          @RequestParam(value = "search", required = false) String search,
                                                                          Pageable pageable) {
        // Unlike the file search, the service already returns DTOs here, so this handler does no
        // mapping.
        return ResponseEntity.ok(service.searchCalculos(id, search, pageable));
    }

    @GetMapping("/calculo/{id}")
    public ResponseEntity<DassendaArquivoCalculoDTO> findCalculoById(@PathVariable("id") Long id) {
        // Converts with the DassendaArquivoCalculoDTO constructor rather than a from factory; an
        // absent calculation raises the RestException.notFound exception.
        return service.findCalculoById(id)
                .map(DassendaArquivoCalculoDTO::new)
                .map(ResponseEntity::ok)
                .orElseThrow(RestException::notFound);
    }

}
