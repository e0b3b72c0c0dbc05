/*
 * Serves the atendimento endpoints under /api/atendimentos: opening, switching the registration of
 * and finishing an atendimento; searching people and registrations; and the debt, parcelamento,
 * execution and payment figures for a registration given by tipoCadastro and cadastroGeral. Most
 * handlers forward their path, query and body values to AtendimentoService and wrap the result in
 * 200. The open debts per person come from DebitoEmAbertoService instead. The current atendimento
 * is looked up by the logged-in user's preferred username from SecurityUtils, which ties
 * getDebitosEmAberto and loadAtendimentoCurrent to that user.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.utils.web.ResponseUtils;
import br.com.ralronex.tributos.domain.TipoExtratoDebitoEnum;
import br.com.ralronex.tributos.domain.atendimento.Atendimento;
import br.com.ralronex.tributos.dto.AdvancedSearchParamsDTO;
import br.com.ralronex.tributos.dto.AtendimentoPessoaDTO;
import br.com.ralronex.tributos.dto.CadastroGeralSearchDTO;
import br.com.ralronex.tributos.dto.CadastroGeralSearchParamsDTO;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.DebitosEmAbertoComTotalizadorDTO;
import br.com.ralronex.tributos.dto.ExtratoDebitoDTO;
import br.com.ralronex.tributos.dto.FiltroDebitoPorContribuinteDTO;
import br.com.ralronex.tributos.dto.FiltroExtratoDebitoDTO;
import br.com.ralronex.tributos.dto.SelectedFacetDTO;
import br.com.ralronex.tributos.dto.TotalExtratoDebitoDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoHistoricoDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoInformacaoDashDebitoDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoPagamentoDashDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoPeticaoDashDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.AtendimentoService;
import br.com.ralronex.tributos.service.DebitoEmAbertoService;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping("/api/atendimentos")
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class AtendimentoResource {

    private final AtendimentoService atendimentoService;

    private final DebitoEmAbertoService debitoEmAbertoService;

    /**
     * Resolves the user's atendimento first and then asks for the open debts of its registration's
     * tipoCadastro and cadastroGeral. exibirDebitosZerados defaults to false. When the user has no
     * atendimento the Optional is empty, and a 404 is raised instead of an empty list.
     */
    @GetMapping("/debitos-aberto")
    public ResponseEntity<List<DebitoEmAbertoDTO>> getDebitosEmAberto(@RequestParam(value = "exibirDebitosZerados", defaultValue = "false") boolean exibirDebitosZerados) {
        return atendimentoService.loadAtendimentoUser(SecurityUtils.getPreferredUsername())
                .map(atendimento -> atendimentoService.findDebitosEmAberto(atendimento.getCadastroGeral().getTipoCadastro(), atendimento.getCadastroGeral().getCadastroGeral(), exibirDebitosZerados))
                .map(ResponseEntity::ok)
                .orElseThrow(() -> RestException.notFound("Não foi encontrado atendimento em aberto para o usuário logado."));
    }

    /**
     * The map is keyed by TipoExtratoDebitoEnum, so the JSON answer is an object with one property
     * for each enum constant present in the map.
     */
    @GetMapping("/{tipoCadastro}/{cadastroGeral}/totais-extrato-debitos")
    public ResponseEntity<Map<TipoExtratoDebitoEnum, TotalExtratoDebitoDTO>> getTotaisExtratoDebitos(@PathVariable Long tipoCadastro,
                                                                                                     @PathVariable Long cadastroGeral) {
        return ResponseEntity.ok(atendimentoService.findTotaisExtratoDebitos(tipoCadastro, cadastroGeral));
    }

    /**
     * POST lets the filter travel as a JSON body; paging and sorting still come from query
     * parameters bound into Pageable.
     */
    @PostMapping("/extrato-debitos")
    public ResponseEntity<Page<ExtratoDebitoDTO>> getExtratoDebitos(@RequestBody FiltroExtratoDebitoDTO filtro,
                                                                    Pageable pageable) {
        return ResponseEntity.ok(atendimentoService.findExtratoDebitos(filtro, pageable));
    }

    @GetMapping("/{tipoCadastro}/{cadastroGeral}/debitos/info")
    public ResponseEntity<AtendimentoInformacaoDashDebitoDTO> getValorTotalDebito(@PathVariable Long tipoCadastro,
                                                                                  @PathVariable Long cadastroGeral) {
        return ResponseEntity.ok(atendimentoService.getValorTotalDebito(tipoCadastro, cadastroGeral));
    }

    /**
     * This figure is looked up by a single id path variable, not by the tipoCadastro and
     * cadastroGeral pair the other dashboard figures use.
     */
    @GetMapping("/{id}/parcelamentos/info")
    public ResponseEntity<AtendimentoInformacaoDashDebitoDTO> getValorTotalParcelamentos(@PathVariable Long id) {
        return ResponseEntity.ok(atendimentoService.getValorTotalParcelamentos(id));
    }

    /**
     * search is a required parameter, so a request without it is rejected with 400 before the
     * service is called.
     */
    @GetMapping("/search-contribuinte")
    public ResponseEntity<Page<AtendimentoPessoaDTO>> searchPessoa(@RequestParam String search, Pageable pageable) {
        return ResponseEntity.ok(atendimentoService.searchPessoa(search, pageable));
    }

    /**
     * Pageable binds from the page, size and sort query parameters, while the search criteria come
     * from the JSON body. The order of the two parameters does not matter to Spring.
     */
    @PostMapping("/search-cadastros-geral")
    public ResponseEntity<CadastroGeralSearchDTO> searchCadastros(
            Pageable pageable, @RequestBody CadastroGeralSearchParamsDTO searchParams) {
        return ResponseEntity.ok(atendimentoService.searchCadastros(searchParams, pageable));
    }

    @PostMapping("/advanced-search")
    public ResponseEntity<CadastroGeralSearchDTO> advancedSearch(
            Pageable pageable, @RequestBody AdvancedSearchParamsDTO searchParams) {
        return ResponseEntity.ok(atendimentoService.advancedSearchCadastros(searchParams, pageable));
    }

    /**
     * The selected facets come from the body and are passed with idPessoa and the paging to the
     * service.
     */
    @PostMapping("/search-cadastros/by-pessoa/{idPessoa}")
    public ResponseEntity<CadastroGeralSearchDTO> searchCadastrosByPessoa(
            @PathVariable Long idPessoa, Pageable pageable, @RequestBody List<SelectedFacetDTO> facets
    ) {
        return ResponseEntity.ok(atendimentoService.searchCadastrosByPessoa(idPessoa, pageable, facets));
    }

    /**
     * Combines the path idPessoa, a required search query parameter and the facets from the body;
     * a missing search gives 400.
     */
    @PostMapping("/search-cadastros/by-pessoa-cadastro-endereco/{idPessoa}")
    public ResponseEntity<CadastroGeralSearchDTO> searchCadastrosByPessoaAndCadastroOrEndereco(
            @PathVariable Long idPessoa, @RequestParam String search, Pageable pageable, @RequestBody List<SelectedFacetDTO> facets
    ) {
        return ResponseEntity.ok(atendimentoService.searchCadastrosByPessoaAndCadastroOrEndereco(idPessoa, search, pageable, facets));
    }

    @PostMapping
    public ResponseEntity<AtendimentoDTO> save(@RequestBody @Valid AtendimentoDTO atendimento) {
        return ResponseEntity.status(HttpStatus.CREATED).body(atendimentoService.save(atendimento));
    }

    /**
     * trocaCadastro returns the updated entity, which is converted with AtendimentoDTO.from for
     * the response.
     */
    @PutMapping("/{idAtendimento}/trocar-cadastro/{idCadastro}")
    public ResponseEntity<AtendimentoDTO> update(@PathVariable Long idAtendimento, @PathVariable Long idCadastro) {
        Atendimento atendimentoUpdated = atendimentoService.trocaCadastro(idAtendimento, idCadastro);
        return ResponseEntity.ok(AtendimentoDTO.from(atendimentoUpdated));
    }

    /**
     * Finishing answers an empty 200, not 204.
     */
    @PutMapping("/{idAtendimento}/finalizar")
    public ResponseEntity<Void> finalizarAtendimento(@PathVariable Long idAtendimento) {
        atendimentoService.finalizarAtendimento(idAtendimento);
        return ResponseEntity.ok().build();
    }

    /**
     * A missing atendimento becomes a 404 with no body, not an exception.
     */
    @GetMapping("/{idAtendimento}")
    public ResponseEntity<AtendimentoDTO> loadAtendimento(@PathVariable Long idAtendimento) {
        Optional<Atendimento> found = atendimentoService.findOne(idAtendimento);
        if (found.isPresent()) {
            return ResponseEntity.ok(AtendimentoDTO.from(found.get()));
        }
        return ResponseEntity.notFound().build();
    }

    @GetMapping("/{cadastroGeral}/historicos")
    public ResponseEntity<List<AtendimentoHistoricoDTO>> loadHistoricos(@PathVariable Long cadastroGeral) {
        return ResponseEntity.ok(atendimentoService.loadHistoricos(cadastroGeral));
    }

    /**
     * Having no atendimento for the logged-in user counts as a normal state here and is answered
     * with 204, while getDebitosEmAberto treats the same case as 404.
     */
    @GetMapping("/current")
    public ResponseEntity<AtendimentoDTO> loadAtendimentoCurrent() {
        Optional<AtendimentoDTO> found = atendimentoService.loadAtendimentoUser(
                SecurityUtils.getPreferredUsername()
        );
        if (found.isPresent()) {
            return ResponseEntity.ok(found.get());
        }
        return ResponseEntity.noContent().build();
    }

    /**
     * The service returns the PDF bytes or null. Null is turned into a 400 with the message;
     * otherwise ResponseUtils writes the bytes as extrato.pdf.
     */
    @PostMapping("/imprimir-extrato")
    public void imprimirExtratoDebitos(@RequestBody FiltroExtratoDebitoDTO filtro, HttpServletResponse response) throws IOException {
        byte[] arquivo = atendimentoService.imprimirExtratoDebitos(filtro);
        if (arquivo == null) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "Não foi possível gerar o extrato de débitos.");
        }
        ResponseUtils.writePdfToResponse(response, arquivo, "extrato.pdf");
    }

    /**
     * The debts come from DebitoEmAbertoService, and the response DTO is built from that list
     * alone.
     */
    @PostMapping("/debitos-contribuinte/{idPessoa}/search-debitos-por-contribuinte")
    public ResponseEntity<DebitosEmAbertoComTotalizadorDTO> getDebitosContribuinte(
            @PathVariable Long idPessoa, @RequestBody FiltroDebitoPorContribuinteDTO filtro
    ) {
        List<DebitoEmAbertoDTO> listDebitos = debitoEmAbertoService.loadDebitosContribuinte(idPessoa, filtro);
        return ResponseEntity.ok(new DebitosEmAbertoComTotalizadorDTO(listDebitos));
    }

    /**
     * Like the other dashboard endpoints, this one passes tipoCadastro and cadastroGeral through
     * unchanged and returns the service's DTO with 200.
     */
    @GetMapping("/{tipoCadastro}/{cadastroGeral}/execucoes/info")
    public ResponseEntity<AtendimentoPeticaoDashDTO> getPeticaoAtiva(@PathVariable Long tipoCadastro,
                                                                     @PathVariable Long cadastroGeral) {
        return ResponseEntity.ok(atendimentoService.consultaPeticaoAtivo(tipoCadastro, cadastroGeral));
    }

    @GetMapping("/{tipoCadastro}/{cadastroGeral}/pagamentos/info")
    public ResponseEntity<AtendimentoPagamentoDashDTO> getInfoPagamentos(@PathVariable Long tipoCadastro,
                                                                         @PathVariable Long cadastroGeral) {
        return ResponseEntity.ok(atendimentoService.getInfoPagamentos(tipoCadastro, cadastroGeral));
    }

}
