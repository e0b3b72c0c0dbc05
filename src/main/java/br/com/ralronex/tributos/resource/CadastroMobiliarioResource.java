/*
 * Serves the mobiliario registry under /api/cadastro-mobiliario as a Spring REST controller that
 * keeps no state of its own. Each handler takes path, query or body input, passes it to one
 * injected collaborator and wraps the result in a ResponseEntity. Current data comes from
 * CadastroMobiliarioService. The 'por-data' and 'historico' endpoints read past states through
 * AuditService. Printing is split between ImpressaoEspelhoCadastrosService, which builds the
 * report input, and RelatorioResource, which writes it to the servlet response; lookups that find
 * nothing end in RestException.notFound with a Portuguese message.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.jpa.hibernate.envers.ChangeWithRevision;
import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.audit.AuditService;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.dto.AdvancedSearchItemDTO;
import br.com.ralronex.tributos.dto.CadastroGeralSearchParamsDTO;
import br.com.ralronex.tributos.dto.CadastroMobiliarioAlteracaoCadastralDTO;
import br.com.ralronex.tributos.dto.CadastroMobiliarioDTO;
import br.com.ralronex.tributos.dto.CadastroMobiliarioRowDTO;
import br.com.ralronex.tributos.dto.CadastroMobiliarioSituacaoDTO;
import br.com.ralronex.tributos.dto.CadastroSearchDTO;
import br.com.ralronex.tributos.dto.ContratoSocialDTO;
import br.com.ralronex.tributos.dto.ContratoSocialPessoaDTO;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.mobile.CadastroMobiliarioMobileDTO;
import br.com.ralronex.tributos.service.CadastroMobiliarioService;
import br.com.ralronex.tributos.service.ContratoSocialPessoaService;
import br.com.ralronex.tributos.service.ImpressaoEspelhoCadastrosService;
import br.com.ralronex.tributos.util.DateUtils;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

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
@RequestMapping("/api/cadastro-mobiliario")
public class CadastroMobiliarioResource extends ReadOnlyResource<CadastroMobiliario, Long> {

    private final CadastroMobiliarioService cadastroMobiliarioService;
    private final ContratoSocialPessoaService contratoSocialPessoaService;
    /**
     * Another controller bean, used here only as a collaborator for its generic report printing.
     */
    private final RelatorioResource relatorioResource;
    private final ImpressaoEspelhoCadastrosService impressaoEspelhoCadastrosService;
    private final AuditService auditService;

    /**
     * This is the only constructor, so Spring injects all five collaborators through it, and each
     * is final and set once.
     */
    public CadastroMobiliarioResource(CadastroMobiliarioService cadastroMobiliarioService,
                                      ContratoSocialPessoaService contratoSocialPessoaService,
                                      RelatorioResource relatorioResource,
                                      ImpressaoEspelhoCadastrosService impressaoEspelhoCadastrosService,
                                      AuditService auditService) {
        this.cadastroMobiliarioService = cadastroMobiliarioService;
        this.contratoSocialPessoaService = contratoSocialPessoaService;
        this.relatorioResource = relatorioResource;
        this.impressaoEspelhoCadastrosService = impressaoEspelhoCadastrosService;
        this.auditService = auditService;
    }

    @PostMapping(value = "/alteracao-cadastral")
    public ResponseEntity<CadastroMobiliarioAlteracaoCadastralDTO> alterarCadastroMobiliario(
            @RequestBody CadastroMobiliarioAlteracaoCadastralDTO cadastroMobiliarioAlteracaoCadastralDTO
    ) {
        // The service applies the registration change and returns the resulting entity, which is
        // mapped back to the same DTO type so the client sees the values the service produced
        // rather than its own request.
        CadastroMobiliario cadastroMobiliario = cadastroMobiliarioService.alteracaoCadastral(cadastroMobiliarioAlteracaoCadastralDTO);
        return ResponseEntity.ok().body(CadastroMobiliarioAlteracaoCadastralDTO.from(cadastroMobiliario));
    }

    @GetMapping("/{cadastroGeral}/contrato-social/participantes")
    public ResponseEntity<List<ContratoSocialPessoaDTO>> findParticipantesUltimoContrato(@PathVariable("cadastroGeral") Long cadastroGeral) {
        // Answers with whatever participant list ContratoSocialPessoaService returns for the given
        // cadastroGeral id.
        return ResponseEntity.ok(contratoSocialPessoaService.findParticipantesUltimoContrato(cadastroGeral));
    }

    /**
     * The params attribute makes this mapping match only requests that carry cadastroGeral. The
     * report is written straight to the servlet response, which is why the method returns void and
     * may throw IOException.
     */
    @GetMapping(path = "/imprimir-espelho", params = {"cadastroGeral"})
    public void imprimirEspelho(@RequestParam("cadastroGeral") Long cadastroGeral, HttpServletResponse response) throws IOException {
        // The registry type is passed explicitly as MOBILIARIO because the builder takes it as an
        // argument. The built DTO must exist before RelatorioResource can write the output.
        ImprimirRelatorioDTO imprimirRelatorioDTO = impressaoEspelhoCadastrosService.buildImpressaoEspelhoDTO(TipoCadastro.MOBILIARIO, cadastroGeral);
        relatorioResource.imprimirRelatorioGenerico(imprimirRelatorioDTO, response);
    }

    /**
     * GET on /search returns a page of the compact mobile DTO. Both filters are optional and reach
     * the service as null when absent, and paging is bound from the page, size and sort query
     * parameters.
     */
    @GetMapping(value = "/search")
    public ResponseEntity<Page<CadastroMobiliarioMobileDTO>> searchCadastrosAtivosByNomeAndGrupoAtividade(
            @RequestParam(value = "nome", required = false) String nome,
            @RequestParam(value = "grupoAtividade", required = false) String grupoAtividade,
            Pageable pageable
    ) {
        return ResponseEntity.ok(cadastroMobiliarioService.searchCadastrosAtivosByNomeAndGrupoAtividade(nome, grupoAtividade, pageable));
    }

    /**
     * Same path as the GET search but bound to POST, with the filters in a JSON body; the empty
     * params array adds no extra matching condition.
     */
    @PostMapping(value = "/search", params = {})
    public ResponseEntity<CadastroSearchDTO> searchCadastrosMobiliarios
            (@RequestBody CadastroGeralSearchParamsDTO searchParams, Pageable pageable) {
        return ResponseEntity.ok(cadastroMobiliarioService.searchCadastrosMobiliarios(searchParams, pageable));
    }

    /**
     * Takes a list of AdvancedSearchItemDTO criteria in the body; how the items combine is decided
     * by the service.
     */
    @PostMapping(value = "/advanced-search")
    public ResponseEntity<CadastroSearchDTO> advancedSearchCadastrosMobiliarios(
            @RequestBody List<AdvancedSearchItemDTO> searchParams, Pageable pageable
    ) {
        return ResponseEntity.ok(cadastroMobiliarioService.advancedSearchCadastrosMobiliarios(searchParams, pageable));
    }

    @PostMapping
    public ResponseEntity<CadastroMobiliarioDTO> save(@Valid @RequestBody CadastroMobiliarioDTO cadastroMobiliarioDTO) {
        return ResponseEntity.ok(cadastroMobiliarioService.save(cadastroMobiliarioDTO));
    }

    @PutMapping(value = "/{id}")
    public ResponseEntity<CadastroMobiliarioDTO> update(@PathVariable Long id,
                                                        @Valid @RequestBody CadastroMobiliarioDTO cadastroMobiliarioDTO) {
        // The record to change is chosen by the path id, which is handed to the service together
        // with the validated DTO.
        return ResponseEntity.ok(cadastroMobiliarioService.update(id, cadastroMobiliarioDTO));
    }

    @GetMapping(value = "/find/{id}")
    public ResponseEntity<CadastroMobiliarioDTO> findCadastroMobiliarioById(@PathVariable Long id) {
        return ResponseEntity.ok(cadastroMobiliarioService.findCadastroMobiliarioDTO(id));
    }

    @GetMapping("/{id}/por-data")
    public ResponseEntity<CadastroMobiliarioDTO> findByIdAtDate(
            @PathVariable Long id,
            @RequestParam("referenceDate")
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime date) {
        // AuditService rebuilds the entity as it stood at the reference moment, parsed from an ISO
        // date-time such as yyyy-MM-ddTHH:mm:ss; a null result is treated as no data for that
        // moment.
        CadastroMobiliario found = auditService.getRecordAtDate(CadastroMobiliario.class, id, date);
        if (Objects.isNull(found)) {
            // The date in the message is re-rendered in Brazilian format through DateUtils rather
            // than echoed as received.
            throw RestException.notFound(String.format("Não foi possível encontrar dados para o cadastro mobiliário %d na data %s.",
                    id, DateUtils.localDateTimeToStringFormatoBrasileiro(date)));
        }
        // The historical entity is converted with fromComRespostaAgrupada instead of going through
        // the service.
        return ResponseEntity.ok(CadastroMobiliarioDTO.fromComRespostaAgrupada(found));
    }

    @GetMapping("/{id}/historico")
    public ResponseEntity<Page<ChangeWithRevision>> getLog(@PathVariable("id") Long id,
                                                           @RequestParam(value = "search",
                                                                   required = false) String search, Pageable pageable) {
        // Returns a page of ChangeWithRevision entries for this id; search is optional and passed
        // on unchanged, null when omitted.
        return ResponseEntity.ok(auditService.getRevisionForEntity(
                CadastroMobiliario.class, id, search, pageable));
    }

    @GetMapping("/{id}/resumo")
    public ResponseEntity<CadastroMobiliarioRowDTO> getResumo(@PathVariable("id") Long id) {
        // findById yields an Optional: a present entity becomes a row DTO, and an empty one
        // becomes a not-found error naming the id.
        return ResponseEntity.ok(cadastroMobiliarioService.findById(id)
                .map(CadastroMobiliarioRowDTO::from)
                .orElseThrow(() ->
                        RestException.notFound(String.format("Não foi possível encontrar o cadastro mobiliário com id %d.", id))));
    }

    @GetMapping("/{id}/situacoes")
    public ResponseEntity<List<CadastroMobiliarioSituacaoDTO>> getSituacoes(@PathVariable Long id) {
        return ResponseEntity.ok(cadastroMobiliarioService.getSituacoes(id));
    }

    @PostMapping("/{id}/situacoes")
    public ResponseEntity<List<CadastroMobiliarioSituacaoDTO>> createSituacao(@PathVariable Long id,
                                                                              @RequestBody @Valid
                                                                              CadastroMobiliarioSituacaoDTO newSituacaoDTO) {
        // Answers with the list the service returns after creation rather than with the single
        // created item.
        return ResponseEntity.ok(cadastroMobiliarioService.createSituacao(id, newSituacaoDTO));
    }

    @GetMapping("/{id}/contrato-social")
    public ResponseEntity<List<ContratoSocialDTO>> getContratosSociais(@PathVariable Long id) {
        return ResponseEntity.ok(cadastroMobiliarioService.getContratosSociais(id));
    }

    @GetMapping("/{id}/contrato-social/por-data")
    public ResponseEntity<List<ContratoSocialDTO>> getContratosSociaisPorData(@PathVariable Long id,
                                                                              @RequestParam("referenceDate")
                                                                              @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
                                                                              LocalDateTime date) {
        // Same point-in-time lookup as findByIdAtDate, needed because the contracts are read from
        // the historical entity, not the current one.
        CadastroMobiliario cadastro = auditService.getRecordAtDate(CadastroMobiliario.class, id, date);
        if (Objects.isNull(cadastro)) {
            throw RestException.notFound(String.format("Não foi possível encontrar dados para o cadastro mobiliário %d na data %s.",
                    id, DateUtils.localDateTimeToStringFormatoBrasileiro(date)));
        }
        // Contracts are ordered by sequencia descending, so sequences 1, 3, 2 come back as 3, 2,
        // 1, with the highest first.
        List<ContratoSocialDTO> contratos = cadastro.getContratosSocial().stream()
                .map(ContratoSocialDTO::from)
                .sorted(Comparator.comparing(ContratoSocialDTO::getSequencia).reversed())
                .collect(Collectors.toList());
        return ResponseEntity.ok(contratos);
    }

    @DeleteMapping("/{id}")
    public ResponseEntity<Void> deleteById(@PathVariable Long id) {
        cadastroMobiliarioService.deleteById(id);
        // Success yields 204 No Content with an empty body.
        return ResponseEntity.noContent().build();
    }

    /**
     * Matches only when the pessoa query parameter is present; the body is the Boolean the service
     * reports.
     */
    @GetMapping(value = "/exists-cadastro-by-pessoa", params = {"pessoa"})
    public ResponseEntity<Boolean> existsCadastroMobiliarioByPessoa(@RequestParam("pessoa") Long pessoa) {
        return ResponseEntity.ok(cadastroMobiliarioService.existsCadastroMobiliarioByPessoa(pessoa));
    }

}
