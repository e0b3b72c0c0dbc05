/*
 * Exposes a REST API under /api/arquivos-jasper for stored .jrxml report templates: paged listing,
 * lookup by id, multipart upload and replacement, deletion, raw download, the list of template
 * types, and audit history with download of a past revision. Most handlers delegate to
 * ArquivoJasperService or AuditService and only adapt input and output. Request DTOs become
 * entities stamped with the current user from SecurityUtils, and entities become response DTOs.
 * Constraint annotations on single parameters are checked before the handler body runs. The two
 * download handlers write the stored byte array straight to the servlet response with caching
 * disabled.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.jpa.hibernate.envers.ChangeWithRevision;
import br.com.ralronex.tributos.annotation.ValidFile;
import br.com.ralronex.tributos.audit.AuditService;
import br.com.ralronex.tributos.domain.ArquivoJasper;
import br.com.ralronex.tributos.dto.ArquivoJasperRequestDTO;
import br.com.ralronex.tributos.dto.ArquivoJasperResponseDTO;
import br.com.ralronex.tributos.dto.ArquivoJasperSalvoDTO;
import br.com.ralronex.tributos.dto.TipoArquivoJasperDTO;
import br.com.ralronex.tributos.enums.TipoArquivoJasper;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ArquivoJasperService;
import br.com.ralronex.tributos.util.DateUtils;

import java.io.IOException;
import java.net.URI;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

@RestController
@RequestMapping("/api/arquivos-jasper")
@AllArgsConstructor(onConstructor = @__(@Autowired))
@Validated
public class ArquivoJasperResource {

    private final ArquivoJasperService arquivoJasperService;

    private final AuditService auditService;

    /**
     * search is optional, so the service receives null when the query parameter is absent; paging
     * and sorting are bound from the page, size and sort parameters into Pageable.
     */
    @GetMapping
    public ResponseEntity<Page<ArquivoJasperResponseDTO>> getAll(@RequestParam(value = "search", required = false) String search, Pageable pageable) {
        return ResponseEntity.ok(arquivoJasperService.listar(search, pageable));
    }

    /**
     * An id below 1 or a missing id is rejected by the constraints with their messages before
     * buscarPorId is called.
     */
    @GetMapping("/{idArquivo}")
    public ResponseEntity<ArquivoJasperResponseDTO> get(@PathVariable("idArquivo") @Min(value = 1, message = "Um identificador de Arquivo válido precisa ser informado") @NotNull(message = "Um identificador de Arquivo precisa ser informado") Long idArquivo) {
        ArquivoJasper arquivoJasper = arquivoJasperService.buscarPorId(idArquivo);
        return ResponseEntity.ok(ArquivoJasperResponseDTO.from(arquivoJasper));
    }

    @PostMapping(params = {"nomeInternoArquivo"})
    public ResponseEntity<ArquivoJasperSalvoDTO> save(@RequestParam("arquivo") @NotNull(message = "Um arquivo precisa ser informado") @ValidFile(message = "Somente arquivos .jrxml são permitidos", mimeType = "application/octet-stream", checkExtension = true, expectedExtension = "jrxml") MultipartFile arquivo,
                                                      @Valid ArquivoJasperRequestDTO dto) throws IOException {
        // The entity is built from the DTO, the current user and the upload before saving; the
        // authentication is handed to save separately.
        ArquivoJasper arquivoJasper = dto.toEntity(SecurityUtils.getUserAise(), arquivo);
        ArquivoJasper saved = arquivoJasperService.save(arquivoJasper, SecurityUtils.getAuthentication());
        // The Location header is built by appending /{id} to the current request URI and filling
        // in the generated id, so a saved id of 7 adds /7 to the request path.
        String resourceURI = ServletUriComponentsBuilder.fromCurrentRequest()
                .path("/{id}")
                .buildAndExpand(saved.getId())
                .toUriString();
        return ResponseEntity.created(URI.create(resourceURI)).body(ArquivoJasperSalvoDTO.from(saved));
    }

    /**
     * Matches only PUT requests that carry both id and nomeInternoArquivo. The file parameter is
     * optional here, so toEntity receives null when no file is sent.
     */
    @PutMapping(params = {"id", "nomeInternoArquivo"})
    public ResponseEntity<ArquivoJasperSalvoDTO> update(@RequestParam(value = "arquivo", required = false) @ValidFile(message = "Somente arquivos .jrxml são permitidos", mimeType = "application/octet-stream", checkExtension = true, expectedExtension = "jrxml") MultipartFile arquivo,
                                                        @Valid ArquivoJasperRequestDTO dto) throws IOException {
        ArquivoJasper arquivoJasper = dto.toEntity(SecurityUtils.getUserAise(), arquivo);
        return ResponseEntity.ok(ArquivoJasperSalvoDTO.from(arquivoJasperService.updateArquivo(arquivoJasper)));
    }

    @DeleteMapping("/{idArquivo}")
    public ResponseEntity<Void> delete(@PathVariable("idArquivo") @Min(value = 1, message = "Um identificador de Arquivo válido precisa ser informado") @NotNull(message = "Um identificador de Arquivo precisa ser informado") Long idArquivo) {
        // The entity is loaded first and then passed to delete with the current authentication;
        // success answers 204 with no body.
        ArquivoJasper arquivoJasper = arquivoJasperService.buscarPorId(idArquivo);
        arquivoJasperService.delete(arquivoJasper, SecurityUtils.getAuthentication());
        return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
    }

    @GetMapping("/download/{idArquivo}")
    public void download(@PathVariable("idArquivo") @Min(value = 1, message = "Um identificador de Arquivo válido precisa ser informado") @NotNull(message = "Um identificador de Arquivo precisa ser informado") Long idArquivo, HttpServletResponse response) throws IOException {
        ArquivoJasper arquivoJasper = arquivoJasperService.buscarPorId(idArquivo);

        // These three headers stop browsers and proxies from caching the template, so a download
        // after an update returns the current bytes.
        response.setHeader("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");
        response.setHeader("Expires", "0");
        response.setHeader("Pragma", "no-cache");
        // The download name is the stored name plus .jrxml; a nomeArquivo of relatorio is sent as
        // relatorio.jrxml.
        response.setHeader("Content-Disposition", "attachment; filename=".concat(arquivoJasper.getNomeArquivo().concat(".jrxml")));
        response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);
        // The length is set from the in-memory byte array before the single write, so the client
        // knows the full size up front.
        response.setContentLength(arquivoJasper.getArquivo().length);
        response.getOutputStream().write(arquivoJasper.getArquivo());
    }

    /**
     * The list is built from the TipoArquivoJasper enum, not from stored data, in the enum's
     * declaration order.
     */
    @GetMapping("/tipos")
    public ResponseEntity<List<TipoArquivoJasperDTO>> getTipos() {
        List<TipoArquivoJasperDTO> tipos = Stream.of(TipoArquivoJasper.values())
                .map(TipoArquivoJasperDTO::from)
                .collect(Collectors.toList());
        return ResponseEntity.ok(tipos);
    }

    /**
     * Revisions come from AuditService for the ArquivoJasper entity with this id, filtered by the
     * optional search and paged.
     */
    @GetMapping("/historico/{id}")
    public ResponseEntity<Page<ChangeWithRevision>> getHistorico(@PathVariable("id") Long id,
                                                                                             @RequestParam(value = "search", required = false) String search,
                                                                                             Pageable pageable) {
        return ResponseEntity.ok(auditService.getRevisionForEntity(ArquivoJasper.class, id, search, pageable));
    }

    /**
     * referenceDate is parsed as an ISO-8601 date-time, a date then T then a time; a value that
     * cannot be parsed fails during binding.
     */
    @GetMapping("/historico/download/{id}")
    public void findByIdAtDate(@PathVariable Long id, @RequestParam(name = "referenceDate") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime date, HttpServletResponse response) throws IOException {
        ArquivoJasper arquivoJasper = auditService.getRecordAtDate(ArquivoJasper.class, id, date);
        // When no revision exists for that id at that moment, a 404 is raised whose message shows
        // the date in DateUtils' Brazilian format.
        if (Objects.isNull(arquivoJasper)) {
            throw RestException.notFound(String.format("Não foi possível encontrar dados com ID %d na data %s.", id, DateUtils.localDateTimeToStringFormatoBrasileiro(date)));
        }

        // A revision with no file content writes no headers and no body, leaving an empty 200
        // response.
        if (Objects.nonNull(arquivoJasper.getArquivo())) {
            response.setHeader("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");
            response.setHeader("Expires", "0");
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Content-Disposition", "attachment; filename=".concat(arquivoJasper.getNomeArquivo().concat(".jrxml")));
            response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);
            response.setContentLength(arquivoJasper.getArquivo().length);
            response.getOutputStream().write(arquivoJasper.getArquivo());
        }
    }
}
