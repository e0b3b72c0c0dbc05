/*
 * Serves the rural registry under /api/cadastro-rural, routing each request to one of three
 * injected collaborators and wrapping the reply in a ResponseEntity. CadastroRuralService handles
 * search, reads, writes, delete, the ITBI read view, the address view and the lot search.
 * CadastroRuralItbiCreateService only creates ITBI records, and AuditService supplies
 * point-in-time state and change history. Missing records surface as RestException.notFound with
 * Portuguese messages, and the handlers share nothing besides these final fields.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.jpa.hibernate.envers.ChangeWithRevision;
import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.audit.AuditService;
import br.com.ralronex.tributos.domain.rural.CadastroRural;
import br.com.ralronex.tributos.dto.AdvancedSearchItemDTO;
import br.com.ralronex.tributos.dto.CadastroGeralSearchParamsDTO;
import br.com.ralronex.tributos.dto.CadastroRuralDTO;
import br.com.ralronex.tributos.dto.CadastroRuralRowDTO;
import br.com.ralronex.tributos.dto.CadastroSearchDTO;
import br.com.ralronex.tributos.dto.cadastrorural.CadastroRuralEnderecoDTO;
import br.com.ralronex.tributos.dto.cadastrorural.CadastroRuralItbiDTO;
import br.com.ralronex.tributos.dto.itbi.CadastroRuralItbiCreateDTO;
import br.com.ralronex.tributos.service.CadastroRuralItbiCreateService;
import br.com.ralronex.tributos.service.CadastroRuralService;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/cadastro-rural")
@RequiredArgsConstructor
public class CadastroRuralResource extends ReadOnlyResource<CadastroRural, Long> {

    private final CadastroRuralService cadastroRuralService;
    private final AuditService auditService;
    private final CadastroRuralItbiCreateService cadastroRuralItbiCreateService;

    @PostMapping("/search")
    public ResponseEntity<CadastroSearchDTO> searchCadastrosRurais(
            @RequestBody CadastroGeralSearchParamsDTO searchParams,
            Pageable pageable
    ) {
        // Paging is bound from the query string while the filters come from the JSON body.
        return ResponseEntity.ok(cadastroRuralService.searchCadastrosRurais(searchParams, pageable));
    }

    /**
     * Parameter order has no effect on binding: Pageable comes from the query string and the
     * criteria list from the body. The result type is parameterised with CadastroRuralRowDTO.
     */
    @PostMapping("/advanced-search")
    public ResponseEntity<CadastroSearchDTO<CadastroRuralRowDTO>> advancedSearchCadastrosRurais(
            Pageable pageable,
            @RequestBody List<AdvancedSearchItemDTO> searchParams) {
        return ResponseEntity.ok(cadastroRuralService.advancedSearchCadastros(searchParams, pageable));
    }

    @GetMapping("/{id}/por-data")
    public ResponseEntity<CadastroRuralDTO> findByIdAtDate(@PathVariable Long id, @RequestParam("referenceDate")
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime date) {
        // A null from the audit lookup means no state is available for that moment. It becomes a
        // not-found error showing the date in Brazilian format.
        CadastroRural cadastroRural = auditService.getRecordAtDate(CadastroRural.class, id, date);
        if (Objects.isNull(cadastroRural)) {
            throw RestException.notFound(String.format("Não foi possível encontrar dados para o cadastro rural com ID %d na data %s.",
                    id, DateUtils.localDateTimeToStringFormatoBrasileiro(date)));
        }
        return ResponseEntity.ok(CadastroRuralDTO.fromComRespostaAgrupada(cadastroRural));
    }

    @GetMapping("/{id}/resumo")
    public ResponseEntity<CadastroRuralRowDTO> getResumo(@PathVariable("id") Long id) {
        // An empty Optional from findById becomes a not-found error naming the id; a present one
        // is mapped to the row DTO.
        return ResponseEntity.ok(cadastroRuralService.findById(id)
                .map(CadastroRuralRowDTO::from)
                .orElseThrow(() ->
                        RestException.notFound(String.format("Não foi possível encontrar o cadastro rural com ID %d.", id))));
    }

    @GetMapping("/{id}/historico")
    public ResponseEntity<Page<ChangeWithRevision>> getHistorico(
            @PathVariable("id") Long id,
            @RequestParam(value = "search", required = false) String search,
            Pageable pageable
    ) {
        // The search text is optional and forwarded unchanged, so it reaches the audit service as
        // null when omitted.
        return ResponseEntity.ok(auditService.getRevisionForEntity(CadastroRural.class, id, search, pageable));
    }

    @DeleteMapping(value = "/{id}")
    public ResponseEntity<Void> deleteById(@PathVariable Long id) {
        cadastroRuralService.deleteById(id);
        // Answers 200 with an empty body once the service delete returns.
        return ResponseEntity.ok().build();
    }

    @GetMapping(value = "/find/{id}")
    public ResponseEntity<CadastroRuralDTO> findCadastroRuralById(@PathVariable Long id) {
        return ResponseEntity.ok(cadastroRuralService.findCadastroRuralDTO(id));
    }

    @PostMapping
    public ResponseEntity<CadastroRuralDTO> save(@Valid @RequestBody CadastroRuralDTO cadastroRuralDTO) {
        // @Valid rejects an invalid body before the service is called.
        return ResponseEntity.ok(cadastroRuralService.save(cadastroRuralDTO));
    }

    @PutMapping(value = "/{id}")
    public ResponseEntity<CadastroRuralDTO> update(@PathVariable Long id,
                                                   @Valid @RequestBody CadastroRuralDTO cadastroRuralDTO) {
        // The path id selects the record to change; the body is validated first.
        return ResponseEntity.ok(cadastroRuralService.update(id, cadastroRuralDTO));
    }

    @GetMapping(value = "/itbi/{cadastro}")
    public ResponseEntity<CadastroRuralItbiDTO> getCadastroRuralParaItbi(@PathVariable Long cadastro) {
        // Looks up the ITBI view by the path variable named cadastro.
        return ResponseEntity.ok(cadastroRuralService.getCadastroRuralParaItbi(cadastro));
    }

    @PostMapping(value = "/itbi")
    public ResponseEntity<CadastroRuralItbiDTO> createCadastroRuralParaItbi(
            @Valid @RequestBody CadastroRuralItbiCreateDTO createDTO
    ) {
        // Creation goes through the dedicated CadastroRuralItbiCreateService with the validated
        // create DTO, while the reply uses the same CadastroRuralItbiDTO as the GET above.
        return ResponseEntity.ok(cadastroRuralItbiCreateService.create(createDTO));
    }


    @GetMapping(value = "/dados-endereco/{cadastroGeralRural}")
    public ResponseEntity<CadastroRuralEnderecoDTO> getEnderecoByCadastroRural(@PathVariable Long cadastroGeralRural) {
        // The address view is looked up by the cadastroGeralRural path id.
        return ResponseEntity.ok(cadastroRuralService.getEnderecoByCadastroRural(cadastroGeralRural));
    }

    @GetMapping(value = "/search-lote")
    public ResponseEntity<Page<String>> searchLote(
            @RequestParam(
                    value = "search",
                    required = false
            ) final String search,
            final Pageable pageable) {

        // The optional search text is passed unchanged, possibly null, to findLoteByRsql, and the
        // page of plain strings it returns is sent as is.
        final Page<String> found = cadastroRuralService.findLoteByRsql(search, pageable);

        return ResponseEntity.ok(found);
    }
}
