/*
 * Exposes HTTP endpoints under /api/cadastro-imobiliario for cadastro imobiliário records and
 * holds no state beyond five collaborators injected through the constructor. Record creation and
 * update, searches, situations, transfer history, copying and unification candidates go to
 * CadastroImobiliarioService. Point-in-time snapshots and revision logs go to AuditService, and
 * the CIB endpoints go to CibIntegracaoService. The three espelho endpoints build an
 * ImprimirRelatorioDTO through ImpressaoEspelhoCadastrosService, always tagged
 * TipoCadastro.IMOBILIARIO, and pass it with the servlet response to
 * RelatorioResource.imprimirRelatorioGenerico. Handlers declared void write to HttpServletResponse
 * directly, and the rest wrap their result in a ResponseEntity.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.jpa.hibernate.envers.ChangeWithRevision;
import br.com.ralronex.tributos.audit.AuditService;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSituacao;
import br.com.ralronex.tributos.dto.AdvancedSearchItemDTO;
import br.com.ralronex.tributos.dto.CadastroGeralSearchParamsDTO;
import br.com.ralronex.tributos.dto.CadastroSearchDTO;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioCopiaDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioEnderecoDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioRowDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioUnificacaoDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.HistoricoTransmissaoDTO;
import br.com.ralronex.tributos.dto.integracaocib.ArquivoCibGeradoDTO;
import br.com.ralronex.tributos.dto.integracaocib.CadurbUiCibResponse;
import br.com.ralronex.tributos.dto.integracaocib.DadosEnvioCibDTO;
import br.com.ralronex.tributos.service.CadastroImobiliarioService;
import br.com.ralronex.tributos.service.ImpressaoEspelhoCadastrosService;
import br.com.ralronex.tributos.service.integracaocib.CibIntegracaoService;
import br.com.ralronex.tributos.util.DateUtils;

import java.io.IOException;
import java.net.URI;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletResponse;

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
@RequestMapping("/api/cadastro-imobiliario")
public class CadastroImobiliarioResource {

    private final CadastroImobiliarioService cadastroImobiliarioService;
    /**
     * Another controller, used here as a plain bean only for its imprimirRelatorioGenerico method,
     * which all three espelho endpoints share.
     */
    private final RelatorioResource relatorioResource;
    private final ImpressaoEspelhoCadastrosService impressaoEspelhoCadastrosService;
    private final AuditService auditService;
    private final CibIntegracaoService cibIntegracaoService;

    public CadastroImobiliarioResource(CadastroImobiliarioService cadastroImobiliarioService,
                                       RelatorioResource relatorioResource,
                                       ImpressaoEspelhoCadastrosService impressaoEspelhoCadastrosService,
                                       AuditService auditService,
                                       CibIntegracaoService cibIntegracaoService) {
        this.cadastroImobiliarioService = cadastroImobiliarioService;
        this.relatorioResource = relatorioResource;
        this.impressaoEspelhoCadastrosService = impressaoEspelhoCadastrosService;
        this.auditService = auditService;
        this.cibIntegracaoService = cibIntegracaoService;
    }

    /**
     * The params attribute makes this mapping match only when cadastroGeral is in the query
     * string. The three espelho endpoints differ only in the builder they call: full espelho here,
     * then especifico completo and especifico resumido.
     */
    @GetMapping(path = "/imprimir-espelho", params = "cadastroGeral")
    public void imprimirEspelho(
            @RequestParam("cadastroGeral") Long cadastroGeral,
            HttpServletResponse response)
            throws IOException {

        // The register type is passed as an argument and fixed to IMOBILIARIO, so only the
        // cadastroGeral value varies between requests.
        ImprimirRelatorioDTO imprimirRelatorioDTO = impressaoEspelhoCadastrosService
                .buildImpressaoEspelhoDTO(TipoCadastro.IMOBILIARIO, cadastroGeral);

        // Nothing is returned here; the response object is handed over, and an IOException raised
        // while writing it propagates out of this handler.
        relatorioResource.imprimirRelatorioGenerico(imprimirRelatorioDTO, response);
    }

    @GetMapping(path = "/imprimir-espelho-especifico-completo", params = "cadastroGeral")
    public void imprimirEspelhoEspecificoCompleto(
            @RequestParam("cadastroGeral") Long cadastroGeral,
            HttpServletResponse response)
            throws IOException {

        ImprimirRelatorioDTO imprimirRelatorioDTO = impressaoEspelhoCadastrosService
                .buildImpressaoEspelhoEspecificoCompletoDTO(TipoCadastro.IMOBILIARIO, cadastroGeral);

        relatorioResource.imprimirRelatorioGenerico(imprimirRelatorioDTO, response);
    }

    @GetMapping(path = "/imprimir-espelho-especifico-resumido", params = "cadastroGeral")
    public void imprimirEspelhoEspecificoResumido(
            @RequestParam("cadastroGeral") Long cadastroGeral,
            HttpServletResponse response)
            throws IOException {

        ImprimirRelatorioDTO imprimirRelatorioDTO = impressaoEspelhoCadastrosService
                .buildImpressaoEspelhoEspecificoResumidoDTO(TipoCadastro.IMOBILIARIO, cadastroGeral);

        relatorioResource.imprimirRelatorioGenerico(imprimirRelatorioDTO, response);
    }

    /**
     * Simple search takes its filters as one CadastroGeralSearchParamsDTO in the body, while
     * Spring binds paging and sorting from query parameters into Pageable.
     */
    @PostMapping("/search")
    public ResponseEntity<CadastroSearchDTO<CadastroImobiliarioRowDTO>> searchCadastrosImobiliarios(
            @RequestBody CadastroGeralSearchParamsDTO searchParams,
            Pageable pageable) {
        return ResponseEntity.ok(cadastroImobiliarioService.searchCadastrosImobiliarios(searchParams, pageable));
    }

    /**
     * Advanced search takes a list of AdvancedSearchItemDTO criteria instead, but returns the same
     * CadastroSearchDTO of row DTOs as the simple search.
     */
    @PostMapping("/advanced-search")
    public ResponseEntity<CadastroSearchDTO<CadastroImobiliarioRowDTO>> advancedSearchCadastrosImobiliarios(
            Pageable pageable,
            @RequestBody List<AdvancedSearchItemDTO> searchParams) {
        return ResponseEntity.ok(cadastroImobiliarioService.advancedSearchCadastros(searchParams, pageable));
    }

    /**
     * Create and update both go through saveDTO. The second argument is TRUE here and FALSE in
     * update, and that flag is the only difference between the two calls.
     */
    @PostMapping
    public ResponseEntity<CadastroImobiliarioDTO> save(@RequestBody CadastroImobiliarioDTO cadastroImobiliarioDTO) {
        return ResponseEntity.created(URI.create(""))
                .body(cadastroImobiliarioService.saveDTO(cadastroImobiliarioDTO, Boolean.TRUE));
    }

    /**
     * Only the request body reaches saveDTO, and the {id} path segment is matched but not read.
     */
    @PutMapping("/{id}")
    public ResponseEntity<CadastroImobiliarioDTO> update(@RequestBody CadastroImobiliarioDTO cadastroImobiliarioDTO) {
        return ResponseEntity
                .ok(cadastroImobiliarioService.saveDTO(cadastroImobiliarioDTO, Boolean.FALSE));
    }

    @GetMapping("/{id}")
    public ResponseEntity<CadastroImobiliarioDTO> findById(@PathVariable Long id) {
        // An unknown id is reported through EloValidationException, whereas getResumo answers the
        // same case with RestException.notFound.
        CadastroImobiliario found =
                cadastroImobiliarioService.findById(id)
                        .orElseThrow(() -> new EloValidationException("Cadastro imobiliário não encontrado"));
        // The current entity is converted with the service's loadDTO, whereas the dated lookup
        // below builds its DTO with CadastroImobiliarioDTO.fromComRespostaAgrupada.
        return ResponseEntity.ok(cadastroImobiliarioService.loadDTO(found));
    }

    @GetMapping("/sequence")
    public ResponseEntity<Long> getSequence() {

        // Calls the validating sequence lookup with a null argument and returns the Long it yields
        // unchanged.
        return ResponseEntity.ok(cadastroImobiliarioService.validateAndGetCadastroGeralSequence(null));
    }

    /**
     * Returns a page of JPA entities rather than DTOs, filtered by an optional RSQL search string.
     * When search is absent, findByRsql receives null.
     */
    @GetMapping("/findall")
    public ResponseEntity<Page<CadastroImobiliario>> findAll(
            @RequestParam(value = "search", required = false) String search,
            Pageable pageable) {
        Page<CadastroImobiliario> found = cadastroImobiliarioService.findByRsql(search, pageable);
        return ResponseEntity.ok(found);
    }

    /**
     * Has the same optional RSQL and paging contract as findall, but the page holds the String
     * values produced by findLoteLocalizacaoByRsql.
     */
    @GetMapping("/search-lote-localizacao")
    public ResponseEntity<Page<String>> searchLoteLocalizacao(
            @RequestParam(value = "search", required = false) String search,
            Pageable pageable) {
        Page<String> found = cadastroImobiliarioService.findLoteLocalizacaoByRsql(search, pageable);
        return ResponseEntity.ok(found);
    }

    /**
     * Paged RSQL search backed by pesquisarParaEnvioCib. It returns a plain Page of row DTOs
     * rather than the CadastroSearchDTO wrapper used by the POST searches.
     */
    @GetMapping("/cib/pesquisar")
    public ResponseEntity<Page<CadastroImobiliarioRowDTO>> pesquisarParaEnvioCib(
            @RequestParam(value = "search", required = false) String search,
            Pageable pageable) {
        return ResponseEntity.ok(cadastroImobiliarioService.pesquisarParaEnvioCib(search, pageable));
    }

    /**
     * referenceDate must parse as an ISO date-time, with both date and time parts. A malformed
     * value fails binding before this method runs.
     */
    @GetMapping("/{id}/por-data")
    public ResponseEntity<CadastroImobiliarioDTO> findByIdAtDate(@PathVariable Long id,
                                                                 @RequestParam("referenceDate") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime date) {

        // A null result means the audit lookup found no state for this id at that moment. It
        // becomes a 404 whose message shows the date in Brazilian format.
        CadastroImobiliario found = auditService.getRecordAtDate(CadastroImobiliario.class, id, date);

        if (Objects.isNull(found)) {
            throw RestException.notFound(
                    String.format("Não foi possível encontrar dados para o cadastro imobiliário %d na data %s.",
                            id,
                            DateUtils.localDateTimeToStringFormatoBrasileiro(date)
                    )
            );
        }

        return ResponseEntity.ok(CadastroImobiliarioDTO.fromComRespostaAgrupada(found));
    }

    /**
     * Paged revision log for one record. The optional search string is passed to AuditService
     * along with the entity class and id.
     */
    @GetMapping("/{id}/historico")
    public ResponseEntity<Page<ChangeWithRevision>> getLog(@PathVariable("id") Long id,
                                                           @RequestParam(value = "search", required = false) String search,
                                                           Pageable pageable) {
        return ResponseEntity.ok(auditService.getRevisionForEntity(CadastroImobiliario.class, id, search, pageable));
    }

    @GetMapping("/{id}/resumo")
    public ResponseEntity<CadastroImobiliarioRowDTO> getResumo(@PathVariable("id") Long id) {
        // Maps the found entity to the lighter row DTO. An empty Optional becomes
        // RestException.notFound with the id in the message.
        return ResponseEntity.ok(cadastroImobiliarioService.findById(id).map(CadastroImobiliarioRowDTO::from).orElseThrow(() ->
                RestException.notFound(String.format("Não foi possível encontrar o cadastro imobiliário com id %d.", id)))
        );
    }

    /**
     * Keyed by the cadastroGeralImobiliario path value rather than the {id} used by the other
     * per-record endpoints.
     */
    @GetMapping("/dados-endereco/{cadastroGeralImobiliario}")
    public ResponseEntity<CadastroImobiliarioEnderecoDTO> getEnderecoByCadastroImobiliario(@PathVariable Long cadastroGeralImobiliario) {
        return ResponseEntity.ok(cadastroImobiliarioService.getEnderecoByCadastroImobiliario(cadastroGeralImobiliario));
    }

    @GetMapping("/{id}/situacoes")
    public ResponseEntity<List<CadastroImobiliarioSituacao>> getSituacoes(@PathVariable Long id) {
        return ResponseEntity.ok(cadastroImobiliarioService.getSituacoes(id));
    }

    @GetMapping("/{id}/historico-transmissao")
    public ResponseEntity<List<HistoricoTransmissaoDTO>> getHistoricoTransmissao(@PathVariable Long id) {
        return ResponseEntity.ok(cadastroImobiliarioService.getHistoricoTransmissoes(id));
    }

    /**
     * Adds a situation to record id and answers 200 (not 201) with the list that createSituacao
     * returns.
     */
    @PostMapping("/{id}/situacoes")
    public ResponseEntity<List<CadastroImobiliarioSituacao>> createSituacao(@RequestBody CadastroImobiliarioSituacao situacao, @PathVariable Long id) {
        return ResponseEntity.ok(cadastroImobiliarioService.createSituacao(id, situacao));
    }

    /**
     * Answers 204 with no body. Any exception from deleteById propagates instead of producing that
     * status.
     */
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> deleteEntityById(@PathVariable Long id) {
        cadastroImobiliarioService.deleteById(id);

        return ResponseEntity.noContent().build();
    }

    /**
     * Returns 200 with the DTO produced by copiar for source id and the options in the body.
     */
    @PostMapping("/{id}/copiar")
    public ResponseEntity<CadastroImobiliarioDTO> copiar(@PathVariable Long id, @RequestBody CadastroImobiliarioCopiaDTO cadastroCopia) {

        return ResponseEntity.ok(cadastroImobiliarioService.copiar(id, cadastroCopia));
    }

    @GetMapping("/{idCadastro}/imoveis-para-unificacao")
    public ResponseEntity<List<CadastroImobiliarioUnificacaoDTO>> findCadastrosAptosUnificacao(@PathVariable Long idCadastro) {
        return ResponseEntity.ok(cadastroImobiliarioService.findImobiliariosElegiveisUnificacao(idCadastro));
    }

    /**
     * Delegates to CibIntegracaoService.enviar for this id and relays the CadurbUiCibResponse
     * unchanged.
     */
    @PostMapping("/{id}/enviar-cib")
    public ResponseEntity<CadurbUiCibResponse> enviarCib(@PathVariable Long id) {

        return ResponseEntity.ok(cibIntegracaoService.enviar(id));
    }

    /**
     * Sends the generated file as a zip attachment named after getNomeArquivo. The content type
     * and Content-Disposition are set first, because servlet headers can no longer change once
     * body output commits the response.
     */
    @GetMapping("/{id}/cib/arquivo")
    public void gerarArquivoCib(@PathVariable Long id, HttpServletResponse response) throws IOException {

        ArquivoCibGeradoDTO arquivo = cibIntegracaoService.gerarArquivoEnvio(id);

        response.setContentType("application/zip");
        response.setHeader("Content-Disposition",
                String.format("attachment; filename=\"%s\"", arquivo.getNomeArquivo()));

        // The whole byte array is written in one call and then flushed, so the file is held fully
        // in memory. An IOException during writing propagates to the caller.
        response.getOutputStream().write(arquivo.getConteudo());
        response.getOutputStream().flush();
    }

    @GetMapping("/{id}/cib/dados")
    public ResponseEntity<DadosEnvioCibDTO> buscarDadosEnvioCib(@PathVariable Long id) {

        return ResponseEntity.ok(cibIntegracaoService.buscarDadosEnvio(id));
    }
}
