/*
 * Answers rastreamento queries by cadastro or by contribuinte under /api/rastreamento and prints
 * the results as PDF. Each query asks RastreamentoServiceFactory for the service at call time.
 * When the request carries a cadastro id, a tipoCadastro/cadastroGeral pair or a cpfCnpj, ids are
 * first resolved through CadastroGeralService or PessoaService. The service hands back a Set,
 * which every handler turns into a List through one of two private sorting helpers so clients
 * receive a defined order. The print endpoints take a result list back in the request body and
 * depend on earlier queries only through what the client sends.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.utils.web.ResponseUtils;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.dto.RastreamentoCadastroDTO;
import br.com.ralronex.tributos.dto.RastreamentoConsultaDTO;
import br.com.ralronex.tributos.dto.RastreamentoProprietarioDTO;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.PessoaService;
import br.com.ralronex.tributos.service.exception.CadastroNaoEncontradoException;
import br.com.ralronex.tributos.service.exception.PessoaNotFoundException;
import br.com.ralronex.tributos.service.rastreamento.RastreamentoServiceFactory;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping("/api/rastreamento")
@RequiredArgsConstructor
public class RastreamentoResource {

    /**
     * No service instance is held. The factory is consulted on every request, so whichever service
     * it hands out at that moment is used.
     */
    private final RastreamentoServiceFactory rastreamentoServiceFactory;
    private final CadastroGeralService cadastroGeralService;
    private final PessoaService pessoaService;

    @GetMapping(value = "/cadastro/{idCadastro}")
    public ResponseEntity<List<RastreamentoCadastroDTO>> porCadastro(@PathVariable Long idCadastro) {
        // Returns the rastreamento of a single cadastro id, grouped by tipoCadastro and then
        // ordered by cadastroGeral.
        return ResponseEntity.ok(ordenarCadastros(rastreamentoServiceFactory.getService().porCadastro(idCadastro)));
    }

    @GetMapping(value = "/contribuinte/{idContribuinte}")
    public ResponseEntity<List<RastreamentoCadastroDTO>> porContribuinte(@PathVariable Long idContribuinte) {
        return ResponseEntity.ok(ordenarCadastros(rastreamentoServiceFactory.getService().porContribuinte(idContribuinte)));
    }

    @GetMapping(value = "/contribuinte")
    public ResponseEntity<List<RastreamentoCadastroDTO>> porContribuinteUtilizandoCadastro(@RequestParam("idCadastro") Long idCadastro) {
        // The responsavel of the given cadastro is resolved first, and that person's id is then
        // fed to the same porContribuinte call used by the path-based variant, with the same sort
        // order.
        var responsavel = cadastroGeralService.getResponsavel(idCadastro);
        return ResponseEntity.ok(ordenarCadastros(rastreamentoServiceFactory.getService().porContribuinte(responsavel.getId())));
    }

    @GetMapping(value = "/contribuinte/cpfCnpj")
    public ResponseEntity<List<RastreamentoCadastroDTO>> porContribuinteUtilizandoCpfCnpj(@ModelAttribute RastreamentoConsultaDTO params) {
        // A null from findAllByCnpjCpf becomes a PessoaNotFoundException carrying the searched
        // value. An unknown document therefore stops the request before the rastreamento service
        // is called.
        Pessoa pessoa = Optional.ofNullable(pessoaService.findAllByCnpjCpf(params.getCpfCnpj()))
                .orElseThrow(() -> new PessoaNotFoundException(params.getCpfCnpj()));
        // The resolved id is written back into the bound DTO. The DTO overload of porContribuinte
        // then receives both the query-string filters and the contribuinte id.
        params.setIdContribuinte(pessoa.getId());
        // Unlike the other queries, this result is sorted by the first proprietario's
        // vinculoDescricao instead of tipoCadastro/cadastroGeral.
        return ResponseEntity.ok(ordenarCadastrosByProprietarios(rastreamentoServiceFactory.getService().porContribuinte(params)));
    }

    /**
     * Matches GET /api/rastreamento only when all three query parameters are present. params is
     * bound from the query string without an explicit annotation.
     */
    @GetMapping(params = {"tipoCadastro", "cadastroGeral", "utilizaCorresponsavel"})
    public ResponseEntity<List<RastreamentoCadastroDTO>> getByTipoCadastroAndCadastroGeral(RastreamentoConsultaDTO params) {
        // tipoCadastro is converted with TipoCadastro.fromValue for the lookup and again for the
        // exception. A missing cadastro raises CadastroNaoEncontradoException instead of reaching
        // the rastreamento service.
        CadastroGeral cadastroGeral = cadastroGeralService.findByTipoCadastroAndCadastroGeral(TipoCadastro.fromValue(params.getTipoCadastro()), params.getCadastroGeral())
                .orElseThrow(() -> new CadastroNaoEncontradoException(TipoCadastro.fromValue(params.getTipoCadastro()), params.getCadastroGeral()));
        // The found id is stored on the DTO so that porCadastro(params) gets both the id and the
        // other query values, such as utilizaCorresponsavel.
        params.setIdCadastro(cadastroGeral.getId());
        return ResponseEntity.ok(ordenarCadastros(rastreamentoServiceFactory.getService().porCadastro(params)));
    }

    @PostMapping(value = "/imprimir-rastreamento-detalhado")
    public void imprimirRastreamentoDetalhado(@RequestBody List<RastreamentoCadastroDTO> param, HttpServletResponse response) throws IOException {
        // Passing TRUE selects the detailed print. The simple endpoint below differs only in
        // passing FALSE, and both name the file the same way.
        var arquivo = rastreamentoServiceFactory.getService().imprimirRastreamento(param, Boolean.TRUE);
        // A null document from the service becomes a 400 with a message instead of an empty PDF
        // body.
        if (arquivo == null) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "Não foi possível gerar a impressão do Rastreamento.");
        }
        ResponseUtils.writePdfToResponse(response, arquivo, "rastreamentcadastral.pdf");
    }

    @PostMapping(value = "/imprimir-rastreamento-simples")
    public void imprimirRastreamentoSimples(@RequestBody List<RastreamentoCadastroDTO> param, HttpServletResponse response) throws IOException {
        // Same flow as the detailed print, with FALSE as the second argument to
        // imprimirRastreamento.
        var arquivo = rastreamentoServiceFactory.getService().imprimirRastreamento(param, Boolean.FALSE);
        if (arquivo == null) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "Não foi possível gerar a impressão do Rastreamento.");
        }
        ResponseUtils.writePdfToResponse(response, arquivo, "rastreamentcadastral.pdf");
    }

    /**
     * Compares by tipoCadastro and then cadastroGeral using their natural ordering. Entries
     * sharing a tipoCadastro are ordered among themselves by cadastroGeral, and a null in either
     * key fails the comparison.
     */
    private List<RastreamentoCadastroDTO> ordenarCadastros(Set<RastreamentoCadastroDTO> cadastros) {
        return cadastros.stream()
                .sorted(Comparator.comparing(RastreamentoCadastroDTO::getTipoCadastro).thenComparing(RastreamentoCadastroDTO::getCadastroGeral))
                .collect(Collectors.toList());
    }

    private List<RastreamentoCadastroDTO> ordenarCadastrosByProprietarios(Set<RastreamentoCadastroDTO> cadastros) {
        // The sort key is the vinculoDescricao of the first proprietario in iteration order. A
        // null or empty proprietarios collection, or a null description, yields "", so those
        // entries sort ahead of every non-empty description.
        return cadastros.stream()
                .sorted(Comparator.comparing(item -> Optional.ofNullable(item.getProprietarios()).flatMap(proprietarios -> proprietarios.stream().findFirst()).map(RastreamentoProprietarioDTO::getVinculoDescricao).orElse("")))
                .collect(Collectors.toList());
    }
}
