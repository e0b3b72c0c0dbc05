/*
 * Serves the REST endpoints under /api/cadastros-avulso for reading, searching, creating, updating
 * and deleting standalone registrations, and for their audited history. Most handlers only wrap a
 * service result in a 200 response. Plain reads and writes go to CadastroAvulsoService, list
 * searches and the summary view go to CadastroGeralService, and point-in-time snapshots and
 * revision history go to AuditService over the CadastroGeral entity. The summary and dated lookups
 * are the two handlers that turn a missing result into a not-found RestException here, instead of
 * leaving that to a service.
 */
package br.com.ralronex.tributos.resource;

import static java.lang.String.format;
import static java.util.Objects.isNull;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.jpa.hibernate.envers.ChangeWithRevision;
import br.com.ralronex.tributos.audit.AuditService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.dto.AdvancedSearchItemDTO;
import br.com.ralronex.tributos.dto.CadastroAvulsoDTO;
import br.com.ralronex.tributos.dto.CadastroAvulsoRowDTO;
import br.com.ralronex.tributos.dto.CadastroGeralDTO;
import br.com.ralronex.tributos.dto.CadastroGeralSearchParamsDTO;
import br.com.ralronex.tributos.dto.CadastroSearchDTO;
import br.com.ralronex.tributos.dto.PessoaDTO;
import br.com.ralronex.tributos.dto.StatusCadastroAvulsoByPessoaDTO;
import br.com.ralronex.tributos.service.CadastroAvulsoService;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaAndCadastroAvulsoResponseDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaRequestDTO;

import java.time.LocalDateTime;
import java.util.List;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.format.annotation.DateTimeFormat.ISO;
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
@RequestMapping("/api/cadastros-avulso")
@RequiredArgsConstructor
public class CadastroAvulsoResource {

    /**
     * Set once through the Lombok-generated constructor, which takes all three final fields; none
     * is reassigned afterwards, and every request uses the same instances.
     */
    private final CadastroAvulsoService cadastroAvulsoService;
    private final CadastroGeralService cadastroGeralService;
    private final AuditService auditService;

    /**
     * Returns the service result for the id unchanged; any not-found handling is left to the
     * service.
     */
    @GetMapping("/{idCadastroAvulso}")
    public ResponseEntity<CadastroAvulsoDTO> findCadastroAvulso(@PathVariable Long idCadastroAvulso) {
        return ResponseEntity.ok(cadastroAvulsoService.findCadastroAvulso(idCadastroAvulso));
    }

    @GetMapping("/{id}/resumo")
    public ResponseEntity<CadastroAvulsoRowDTO> getResumo(@PathVariable("id") Long id) {
        // Looks the id up in the general registry and keeps it only if its tipoCadastro is avulso,
        // so an id that exists but belongs to another kind of registration gets the same not-found
        // error as a missing id; a match is flattened into a row DTO.
        return ResponseEntity.ok(cadastroGeralService.findById(id)
            .filter(cadastroGeral -> cadastroGeral.getTipoCadastro().isAvulso())
            .map(CadastroAvulsoRowDTO::from)
            .orElseThrow(() -> RestException.notFound(format("Não foi possível encontrar o cadastro avulso com id %d.", id))));
    }

    @GetMapping("/{id}/por-data")
    public ResponseEntity<CadastroAvulsoDTO> findByIdAtDate(@PathVariable Long id,
                                                          @RequestParam("referenceDate")
                                                          @DateTimeFormat(iso = ISO.DATE_TIME)
                                                              LocalDateTime date) {

        // Asks the audit service for the CadastroGeral record as it stood at referenceDate, which
        // must be sent as an ISO-8601 date-time with both date and time parts.
        var found = auditService.getRecordAtDate(CadastroGeral.class, id, date);

        // Null means no audited state exists for that id at that instant; the message shows the
        // date in Brazilian format.
        if (isNull(found)) {
            throw RestException.notFound(format(
                "Não foi possível encontrar dados para o cadastro avulso %d na data %s.",
                id,
                DateUtils.localDateTimeToStringFormatoBrasileiro(date)
            ));
        }

        // The snapshot is a CadastroGeral entity, so it is converted by fromComRespostaAgrupada
        // rather than returned as is.
        return ResponseEntity.ok(CadastroAvulsoDTO.fromComRespostaAgrupada(found));
    }

    @GetMapping("/{id}/historico")
    public ResponseEntity<Page<ChangeWithRevision>> getLog(@PathVariable("id") Long id,
                                                      @RequestParam(value = "search", required = false) String search,
                                                      Pageable pageable) {
        // Pages through the recorded revisions of this CadastroGeral. The search text is optional
        // and is passed on as null when absent; page, size and sort come from the standard
        // Pageable query parameters.
        return ResponseEntity.ok(auditService.getRevisionForEntity(CadastroGeral.class, id, search, pageable));
    }

    @GetMapping("/exists-by-cnpjCpf/{cnpjCpf}")
    public ResponseEntity<Boolean> existsByCnpjCpf(@PathVariable String cnpjCpf) {
        return ResponseEntity.ok(cadastroAvulsoService.existsByCnpjCpf(cnpjCpf));
    }

    /**
     * This handler and the next share one path and are told apart by the params condition: a
     * request with cnpjCpf lands here, one with pessoaId lands on the next, and one with neither
     * matches no handler.
     */
    @GetMapping(value = "/status/by-pessoa", params = "cnpjCpf")
    public ResponseEntity<StatusCadastroAvulsoByPessoaDTO> statusCadastroAvulsoByPessoa(
            @RequestParam("cnpjCpf") String cnpjCpf) {
        return ResponseEntity.ok(cadastroAvulsoService.statusCadastroAvulsoByPessoa(cnpjCpf));
    }

    @GetMapping(value = "/status/by-pessoa", params = "pessoaId")
    public ResponseEntity<StatusCadastroAvulsoByPessoaDTO> statusCadastroAvulsoByPessoaId(
            @RequestParam("pessoaId") Long pessoaId) {
        return ResponseEntity.ok(cadastroAvulsoService.statusCadastroAvulsoByPessoaId(pessoaId));
    }

    @PostMapping("/search")
    public ResponseEntity<CadastroSearchDTO> searchCadastrosAvulsos(
            @RequestBody CadastroGeralSearchParamsDTO searchParams, Pageable pageable) {
        // Criteria arrive as one object in the body while paging comes from the query string; the
        // advanced variant below takes a list of criteria items instead, and both return the same
        // CadastroSearchDTO shape.
        return ResponseEntity.ok(cadastroGeralService.searchCadastrosAvulsos(searchParams, pageable));
    }

    @PostMapping("/advanced-search")
    public ResponseEntity<CadastroSearchDTO> advancedSearchCadastrosAvulsos(
            @RequestBody List<AdvancedSearchItemDTO> searchParams, Pageable pageable) {
        return ResponseEntity.ok(cadastroGeralService.advancedSearchCadastrosAvulsos(searchParams, pageable));
    }

    @PostMapping
    public ResponseEntity<IncluirPessoaAndCadastroAvulsoResponseDTO> incluirCadastroAvulsoEPessoa(
            @RequestBody PessoaDTO pessoaDTO) {
        // Creates the person and the standalone registration in a single service call, after
        // adapting the incoming PessoaDTO into the request type the service expects.
        return ResponseEntity
                .ok(cadastroAvulsoService.incluirCadastroAvulsoEPessoa(IncluirPessoaRequestDTO.from(pessoaDTO)));
    }

    @PostMapping("/by-pessoa/cnpjcpf/{cnpjCpf}")
    public ResponseEntity<CadastroGeralDTO> incluirCadastroAvulsoByPessoaCnpjCpf(
            @PathVariable("cnpjCpf") String cnpjCpf) {
        // This handler and the next create a registration for an existing person, looked up by
        // CNPJ/CPF here or by id below; the path segment must be present for either route to
        // match.
        return ResponseEntity.ok(cadastroAvulsoService.newCadastroAvulsoByPessoaCnpjCpf(cnpjCpf));
    }

    @PostMapping("/by-pessoa/id/{pessoaId}")
    public ResponseEntity<CadastroGeralDTO> incluirCadastroAvulsoByPessoaId(
            @PathVariable("pessoaId") Long pessoaId) {
        return ResponseEntity.ok(cadastroAvulsoService.newCadastroAvulsoByPessoaId(pessoaId.longValue()));
    }

    @PostMapping("/save")
    public ResponseEntity<CadastroAvulsoDTO> save(@Valid @RequestBody CadastroAvulsoDTO cadastroAvulsoDTO) {
        return ResponseEntity.ok(cadastroAvulsoService.save(cadastroAvulsoDTO));
    }

    @PutMapping("/{id}")
    public ResponseEntity<CadastroAvulsoDTO> update(@PathVariable Long id, @Valid @RequestBody CadastroAvulsoDTO cadastroAvulsoDTO) {
        return ResponseEntity.ok(cadastroAvulsoService.update(id, cadastroAvulsoDTO));
    }

    @DeleteMapping("/{idCadastroAvulso}")
    public ResponseEntity<Void> delete(@PathVariable Long idCadastroAvulso) {
        cadastroAvulsoService.delete(idCadastroAvulso);
        // Replies 200 with an empty body rather than 204.
        return ResponseEntity.ok().build();
    }

}
