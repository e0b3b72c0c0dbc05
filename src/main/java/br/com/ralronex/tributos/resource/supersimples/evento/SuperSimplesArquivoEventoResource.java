/*
 * Serves /api/super-simples-eventos: uploading an event file, which
 * SuperSimplesArquivoEventoService prepares before ImportacaoSuperSimplesEventoJobStarter receives
 * it, plus paged search and lookup of files and their items, and a trigger for the regime fiscal
 * update of one file. Every handler delegates to the service or the job starter. Entities are
 * mapped to DTOs in this class, except for item search, where the service already returns DTOs.
 */
package br.com.ralronex.tributos.resource.supersimples.evento;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.supersimples.evento.SuperSimplesArquivoEvento;
import br.com.ralronex.tributos.dto.supersimples.evento.SuperSimplesArquivoEventoDTO;
import br.com.ralronex.tributos.dto.supersimples.evento.SuperSimplesArquivoEventoItemDTO;
import br.com.ralronex.tributos.service.supersimples.evento.ImportacaoSuperSimplesEventoJobStarter;
import br.com.ralronex.tributos.service.supersimples.evento.SuperSimplesArquivoEventoService;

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
@RequestMapping("/api/super-simples-eventos")
public class SuperSimplesArquivoEventoResource {

    private final SuperSimplesArquivoEventoService service;
    /**
     * Lombok's RequiredArgsConstructor builds the constructor Spring uses to inject these two
     * final fields.
     */
    private final ImportacaoSuperSimplesEventoJobStarter importacaoSuperSimplesEventoJobStarter;

    @PostMapping("/importar")
    public ResponseEntity<SuperSimplesArquivoEventoDTO> importar(@RequestParam MultipartFile file) throws IOException, JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        // prepareImportFile runs before the job so that the starter receives its result; an
        // IOException or any other failure here ends the request before a job is launched.
        SuperSimplesArquivoEvento arquivoEvento = service.prepareImportFile(file);
        importacaoSuperSimplesEventoJobStarter.startJob(arquivoEvento);
        // The response is built from the entity passed to the starter, read after startJob
        // returns.
        return ResponseEntity.ok(SuperSimplesArquivoEventoDTO.from(arquivoEvento));
    }

    @GetMapping
    public ResponseEntity<Page<SuperSimplesArquivoEventoDTO>> search(@RequestParam(value = "search", required = false) String search,
                                                                     Pageable pageable) {
        // A null search reaches the service when the parameter is omitted; mapping the Page to
        // DTOs keeps its totals and page numbers.
        Page<SuperSimplesArquivoEventoDTO> result = service.findByRsql(search, pageable)
                .map(SuperSimplesArquivoEventoDTO::from);
        return ResponseEntity.ok(result);
    }

    @GetMapping("/{id}")
    public ResponseEntity<SuperSimplesArquivoEventoDTO> findOne(@PathVariable("id") Long id) {
        // An empty result becomes the RestException.notFound exception rather than a 200 response
        // with no body.
        return service.findById(id)
                .map(SuperSimplesArquivoEventoDTO::from)
                .map(ResponseEntity::ok)
                .orElseThrow(RestException::notFound);
    }

    @GetMapping("/{id}/itens")
    public ResponseEntity<Page<SuperSimplesArquivoEventoItemDTO>> searchItens(@PathVariable("id") Long id,
                                                                              @RequestParam(value = "search", required = false) String search,
                                                                              Pageable pageable) {
        // The path id limits the items to one file, and the optional search string is passed on to
        // the service as the filter.
        Page<SuperSimplesArquivoEventoItemDTO> result = service.searchItens(id, search, pageable);
        return ResponseEntity.ok(result);
    }

    @PostMapping("/{id}/atualizar-regime-fiscal")
    public ResponseEntity<Void> updateRegimeFiscalSuperSimplesAsync(@PathVariable("id") Long id) {
        // Replies 202 Accepted with no body once updateRegimeFiscalAsync returns, unlike the 200
        // replies used elsewhere in this class.
        service.updateRegimeFiscalAsync(id);
        return ResponseEntity.accepted().build();
    }

}
