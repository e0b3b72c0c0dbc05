/*
 * Exposes the general registry records over HTTP under /api/cadastro-geral, adding lookup, search,
 * indexing, file and debt-check endpoints to the generic endpoints inherited from CrudResource.
 * Each handler is a thin adapter: it reads path, query, header or body values, passes them to
 * CadastroGeralService, CadastroGeralImagemService or ProprietarioService, and wraps the result in
 * a ResponseEntity. Where a lookup yields an empty Optional, the handler turns it into a not-found
 * RestException, either through throwCadastroGeralNaoEncontrado or an inline orElseThrow. The
 * index-by-type endpoint hands a long-lived SseEmitter to the service so progress can be streamed.
 * If the service call itself throws, the failure is written to that same emitter as a final error
 * event.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.CadastroGeralAcessoWebDTO;
import br.com.ralronex.tributos.dto.CadastroGeralDTO;
import br.com.ralronex.tributos.dto.CadastroGeralResponseDTO;
import br.com.ralronex.tributos.dto.CadastroGeralSearchParamsDTO;
import br.com.ralronex.tributos.dto.CadastroPossuiDebitoVencidoDTO;
import br.com.ralronex.tributos.dto.CadastroSearchDTO;
import br.com.ralronex.tributos.dto.cadastrogeralimagem.ArquivoCadastroGeralDTO;
import br.com.ralronex.tributos.dto.mobile.CadastroGeralMobileDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoCadastroDTO;
import br.com.ralronex.tributos.enums.hibernatesearch.StatusHibernateSearchIndexed;
import br.com.ralronex.tributos.enums.hibernatesearch.TipoCadastroIndexacao;
import br.com.ralronex.tributos.hibernatesearch.dto.IndexacaoHibernateSearchDTO;
import br.com.ralronex.tributos.params.CadastroGeralParams;
import br.com.ralronex.tributos.service.CadastroGeralImagemService;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.ProprietarioService;
import br.com.ralronex.tributos.service.exception.CadastroNaoEncontradoException;

import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@RestController
@RequestMapping("/api/cadastro-geral")
public class CadastroGeralResource extends CrudResource<CadastroGeral, Long> {

    private final CadastroGeralService cadastroGeralService;
    private final CadastroGeralImagemService cadastroGeralImagemService;
    private final ProprietarioService proprietarioService;
    /**
     * Timeout in milliseconds given to each SseEmitter created here; Long.MAX_VALUE means the
     * server never times out the stream while indexing runs.
     */
    private final Long TIMEOUTEMITTER = Long.MAX_VALUE;

    public CadastroGeralResource(CadastroGeralService cadastroGeralService, CadastroGeralImagemService cadastroGeralImagemService, ProprietarioService proprietarioService) {
        this.cadastroGeralService = cadastroGeralService;
        this.cadastroGeralImagemService = cadastroGeralImagemService;
        this.proprietarioService = proprietarioService;
    }

    /**
     * Chosen only when the request has a cnpjCpf query parameter. The other GET handlers on the
     * base path need tipoCadastro and cadastroGeral instead, and that is how Spring tells them
     * apart. An unknown document yields whatever list the service returns, not a 404.
     */
    @GetMapping(params = "cnpjCpf")
    public ResponseEntity<List<CadastroGeral>> getByCnpjCpf(@RequestParam (value = "cnpjCpf") String cnpjCpf) {
        return ResponseEntity.ok().body(loadByCnpjCpf(cnpjCpf));
    }

    /**
     * The query parameter is named cpf but is bound to cnpjCpf and forwarded unchanged, so CNPJ
     * values go through the same parameter.
     */
    @GetMapping(path = "/getCadastros", params = "cpf")
    public ResponseEntity<List<CadastroGeralAcessoWebDTO>> getCadastrosByCnpjCpf(
            @RequestParam (value = "cpf") String cnpjCpf) {
        return ResponseEntity.ok().body(cadastroGeralService.getCadastrosByCnpjCpf(cnpjCpf));
    }

    @PutMapping(path = "/{id}/restore")
    public void restoreCadastroGeral(@PathVariable(value = "id") Long id) {
        cadastroGeralService.restoreCadastroGeral(id);
    }

    /**
     * Same cpf parameter contract as /getCadastros, but it delegates to the service's
     * carne-specific lookup.
     */
    @GetMapping(path = "/cadastros-com-carnes", params = "cpf")
    public ResponseEntity<List<CadastroGeralAcessoWebDTO>> getCadastrosComCarneByCnpjCpf(
            @RequestParam (value = "cpf") String cnpjCpf) {
        return ResponseEntity.ok().body(cadastroGeralService.getCadastrosComCarneByCnpjCpf(cnpjCpf));
    }

    /**
     * CadastroGeralParams has no annotation, so Spring fills it from the query string; both
     * tipoCadastro and cadastroGeral must be present for this mapping to match.
     */
    @GetMapping(path = "/getCadastro", params = {"tipoCadastro", "cadastroGeral"})
    public ResponseEntity<CadastroGeralAcessoWebDTO> getCadastro(CadastroGeralParams params) {
        Optional<CadastroGeralAcessoWebDTO> cadastroAcessoWebDto = cadastroGeralService
                .getCadastro(params.getTipoCadastro(), params.getCadastroGeral());
        // The helper always throws, so the get() below runs only when a value is present; the
        // client then receives a 404 instead of a NoSuchElementException.
        if (!cadastroAcessoWebDto.isPresent())
            throwCadastroGeralNaoEncontrado(params);
        return ResponseEntity.ok().body(cadastroAcessoWebDto.get());
    }

    /**
     * Same lookup and not-found contract as /getCadastro, but it returns the entity itself rather
     * than the web-access DTO.
     */
    @GetMapping(params = {"tipoCadastro", "cadastroGeral"})
    public ResponseEntity<CadastroGeral> getByTipoCadastroAndCadastroGeral(CadastroGeralParams params) {
        Optional<CadastroGeral> cadastroGeral = cadastroGeralService
                .findByTipoCadastroAndCadastroGeral(params.getTipoCadastro(), params.getCadastroGeral());
        if (!cadastroGeral.isPresent())
            throwCadastroGeralNaoEncontrado(params);
        return ResponseEntity.ok().body(cadastroGeral.get());
    }

    private List<CadastroGeral> loadByCnpjCpf(String cnpjCpf) {
        return cadastroGeralService.findByPessoaCnpjCpf(cnpjCpf);
    }

    /**
     * Always throws, even though it is declared void. The message formats only the number, so
     * cadastroGeral 42 gives "Cadastro 42 não encontrado". The CadastroNaoEncontradoException
     * built from both type and number is passed to RestException.notFound as well.
     */
    private void throwCadastroGeralNaoEncontrado (CadastroGeralParams params) {
        throw RestException.notFound(
                String.format("Cadastro %d n\u00e3o encontrado", params.getCadastroGeral()),
                new CadastroNaoEncontradoException(params.getTipoCadastro(), params.getCadastroGeral()));
    }

    /**
     * search is optional and is passed on as an Optional. Paging and sorting come from the
     * Pageable that Spring binds from the page, size and sort query parameters.
     */
    @GetMapping(path = "/by-cpf-cnpj/{cpfCnpj}")
    public ResponseEntity<Page<ParcelamentoCadastroDTO>> getCadastrosByCpfCnpj(@PathVariable String cpfCnpj,
                                                                                @RequestParam Optional<String> search,
                                                                                Pageable page) {
        return ResponseEntity.ok().body(cadastroGeralService.getCadastrosByCpfCnpj(cpfCnpj, search, page));
    }

    /**
     * Runs synchronously: the 200 with empty body is sent only after the service returns, and an
     * InterruptedException propagates to the caller.
     */
    @PostMapping("/populate-index")
    public ResponseEntity<Void> indexCadastrosGerais() throws InterruptedException {
        cadastroGeralService.indexCadastrosGerais();
        return ResponseEntity.ok().build();
    }

    /**
     * Settings arrive as request headers, not query parameters. numberOfThreads may be null when
     * absent, and individual defaults to false.
     */
    @GetMapping("/populate-index-by-tipo-cadastro")
    public SseEmitter indexCadastrosPorTipoCadastro(@RequestHeader("tipoCadastro") Long tipoCadastro,
                                                    @RequestHeader(value = "numberOfThreads", required = false) Integer numberOfThreads,
                                                    @RequestHeader(value = "individual", required = false, defaultValue = "false") boolean individual) throws IOException {
        // This conversion runs before the try block, so any exception it throws is an ordinary
        // request failure and no SSE event is sent.
        TipoCadastroIndexacao tipoCadastroIndexacao = TipoCadastroIndexacao.fromValue(tipoCadastro);
        SseEmitter emitter = new SseEmitter(TIMEOUTEMITTER);

        // The emitter is returned right after this call, and the service writes progress events to
        // it.
        try {
            cadastroGeralService.indexCadastrosPorTipoCadastro(tipoCadastroIndexacao, emitter, numberOfThreads, individual);
        }
        catch (Exception ex) {
            IndexacaoHibernateSearchDTO indexedHibernateSearch = new IndexacaoHibernateSearchDTO();
            indexedHibernateSearch.setTipoCadastro(tipoCadastroIndexacao);
            indexedHibernateSearch.setStatus(StatusHibernateSearchIndexed.ERRO);
            indexedHibernateSearch.setMessageError(ex.getMessage());
            indexedHibernateSearch.setCompleted(Boolean.TRUE);

            emitter.send(SseEmitter.event().id(UUID.randomUUID().toString()).data(indexedHibernateSearch, MediaType.APPLICATION_JSON));
            emitter.complete();
        }
        return emitter;
    }

    /**
     * Indexes a single record by id through the service's ISS-specific path; /populate-index/{id}
     * below uses the general path.
     */
    @PostMapping("/populate-index-iss/{id}")
    public ResponseEntity<Void> indexCadastroIssById(@PathVariable Long id) {
        cadastroGeralService.indexCadastroIssById(id);
        return ResponseEntity.ok().build();
    }
    
    @PostMapping("/populate-index/{id}")
    public ResponseEntity<Void> indexCadastroGeralById(@PathVariable Long id) {
        cadastroGeralService.indexCadastroGeralById(id);
        return ResponseEntity.ok().build();
    }

    /**
     * No not-found handling here; the response body is whatever the service returns for the type
     * and number.
     */
    @GetMapping(path = "/resumo-mobile", params = {"tipoCadastro", "cadastroGeral"})
    public ResponseEntity<CadastroGeralMobileDTO> getCadastroGeralResumidoMobile(CadastroGeralParams params) {
        return ResponseEntity.ok().body(cadastroGeralService.getCadastroGeralResumidoMobile(params.getTipoCadastro(), params.getCadastroGeral()));
    }

    @GetMapping(path = "/{id}/resumo")
    public ResponseEntity<CadastroGeralDTO> getCadastroGeralResumo(@PathVariable Long id) {
        // findById, then conversion to a DTO that includes the person, then a 404 when the id is
        // unknown.
        var cadastroGeralDTO = cadastroGeralService.findById(id)
                        .map(CadastroGeral::toCadastroGeralDTOWithPessoa)
                        .orElseThrow(() -> RestException.notFound(String.format("N\u0101o foi poss\u00edvel encontrar cadastro com o id %d", id)));
        // The Optional is never empty at this point, so ResponseEntity.of always yields 200 with
        // the DTO.
        return ResponseEntity.of(Optional.of(cadastroGeralDTO));
    }

    /**
     * POST lets the search criteria travel as a JSON body, while paging stays in the query string
     * through Pageable.
     */
    @PostMapping("/search")
    public ResponseEntity<CadastroSearchDTO> searchCadastros(@RequestBody CadastroGeralSearchParamsDTO searchParams, Pageable pageable) {
        return ResponseEntity.ok(cadastroGeralService.searchCadastros(searchParams, pageable));
    }

    /**
     * The two findArquivos overloads differ only by path: this one returns a page, and
     * /arquivos/all returns the full list.
     */
    @GetMapping("/{id}/arquivos")
    public ResponseEntity<Page<ArquivoCadastroGeralDTO>> findArquivos(@PathVariable Long id, Pageable page) {
        return ResponseEntity.ok(cadastroGeralImagemService.findArquivos(id, page));
    }

    @GetMapping("/{id}/arquivos/all")
    public ResponseEntity<List<ArquivoCadastroGeralDTO>> findArquivos(@PathVariable Long id) {
        return ResponseEntity.ok(cadastroGeralImagemService.findAllByCadastroGeralId(id));
    }

    @GetMapping("/{id}/possui-arquivo-sem-tipo")
    public ResponseEntity<Boolean> possuiArquivoSemTipoPreenchido(@PathVariable Long id) {
        return ResponseEntity.ok(cadastroGeralImagemService.possuiArquivoSemTipoPreenchido(id));
    }

    /**
     * tipoArquivo is wrapped in an Optional, and the file is read from the multipart part named
     * "files". The response is always 201 with no body once uploadArquivo returns without
     * throwing.
     */
    @PostMapping("/{id}/arquivo")
    public ResponseEntity<Void> uploadArquivo(@PathVariable Long id,
                                              @RequestParam(value = "tipoArquivo") Optional<Long> tipoArquivo,
                                              @RequestParam("files") MultipartFile file) {
        ResponseEntity.ok(cadastroGeralImagemService.uploadArquivo(id, tipoArquivo, file));
        return new ResponseEntity<>(HttpStatus.CREATED);
    }

    /**
     * Spring converts the tipoCadastro path segment to TipoCadastro. The motivoExclusaoLogicaId
     * query parameter is required and passed to the service's logical exclusion, and the returned
     * entity is sent back.
     */
    @DeleteMapping("/{tipoCadastro}/{cadastroGeral}")
    public ResponseEntity<CadastroGeral> excludeCadastroLogicamente(@PathVariable TipoCadastro tipoCadastro,
                                                                    @PathVariable Long cadastroGeral,
                                                                    @RequestParam Long motivoExclusaoLogicaId) {
        return ResponseEntity.ok(cadastroGeralService.excludeCadastroLogicamente(tipoCadastro, cadastroGeral,motivoExclusaoLogicaId ));
    }

    /**
     * Wraps the service's boolean in CadastroPossuiDebitoVencidoDTO so the client receives an
     * object rather than a bare value.
     */
    @GetMapping(path = "/{id}/verifica-possui-debito-vencido")
    public ResponseEntity<CadastroPossuiDebitoVencidoDTO> possuiDebitoVencido(@PathVariable("id") Long id) {
        return ResponseEntity.ok(new CadastroPossuiDebitoVencidoDTO(cadastroGeralService.hasDebitoVencido(id)));
    }

    /**
     * The path order is registry number, then type. Here tipoCadastro is a raw Long, unlike the
     * TipoCadastro-typed delete endpoint.
     */
    @GetMapping(path = "/{cadastroGeral}/{tipoCadastro}/is-inadimplente")
    public ResponseEntity<Boolean> isInadimplente(@PathVariable("cadastroGeral") Long cadastroGeral, @PathVariable("tipoCadastro") Long tipoCadastro) {
        return ResponseEntity.ok(cadastroGeralService.isInadimplente(cadastroGeral, tipoCadastro));
    }

    /**
     * search is optional and is passed to the service as null when absent.
     */
    @GetMapping("/search-active-cadastro")
    public ResponseEntity<Page<CadastroGeralResponseDTO>> searchByActive(
            @RequestParam(value = "search", required = false) String search,
            Pageable pageable) {
        return ResponseEntity.ok(cadastroGeralService.searchByActive(search, pageable));
    }

    @GetMapping("/{idCadastro}/proprietario-principal")
    public ResponseEntity<Pessoa> getProprietarioPrincipal(@PathVariable("idCadastro") Long idCadastro) {
        // Looks up the record by id and answers 404 when the id is unknown.
        CadastroGeral cadastroGeral = cadastroGeralService.findById(idCadastro)
                .orElseThrow(() -> RestException.notFound(String.format("N\u0101o foi poss\u00edvel encontrar cadastro com o id %d", idCadastro)));
        // Returns the responsible person. If getPessoaResponsavel yields null, ResponseEntity.ok
        // sends 200 with an empty body.
        return ResponseEntity.ok(cadastroGeral.getPessoaResponsavel());
    }

    @GetMapping("/{idCadastro}/proprietarios")
    public ResponseEntity<Page<Pessoa>> getProprietarios(@PathVariable("idCadastro") Long idCadastro,
                                                         @RequestParam(required = false) String search,
                                                         Pageable pageable) {
        // The only endpoint backed by ProprietarioService; search may be null.
        return ResponseEntity.ok(proprietarioService.findProprietariosPorCadastro(idCadastro, search, pageable));
    }
}
