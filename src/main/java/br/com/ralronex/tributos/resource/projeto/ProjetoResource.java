/*
 * Serves HTTP endpoints under /api/projeto for projects identified by the composite key of
 * entidade, exercicio and projeto, which each path-based handler rebuilds with ProjetoPK.from.
 * Lookups, saves, item listing and geraCarneDebitoProjeto go to ProjetoService, while debt
 * generation and simulation go to GeracaoDebitoProjetoService. The three generating handlers stamp
 * a TipoGeracaoDebitoProjeto on the incoming DTO before delegating, so the mode comes from the
 * endpoint rather than the client; the two simulating handlers pass the DTO untouched. Saving is
 * followed by an attendance-history entry.
 */
package br.com.ralronex.tributos.resource.projeto;

import static java.lang.String.format;
import static org.springframework.http.ResponseEntity.ok;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.projeto.Projeto;
import br.com.ralronex.tributos.domain.projeto.ProjetoPK;
import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoManualParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoProjetoManualDTO;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.dto.IntegracaoProjetoIssResponse;
import br.com.ralronex.tributos.dto.projeto.ProjetoDTO;
import br.com.ralronex.tributos.dto.projeto.ProjetoItemGeraDebitoDTO;
import br.com.ralronex.tributos.dto.projeto.ProjetoRowDTO;
import br.com.ralronex.tributos.dto.projeto.TipoGeracaoDebitoProjeto;
import br.com.ralronex.tributos.enums.TipoAcaoAtendimento;
import br.com.ralronex.tributos.service.HistoricoAtendimentoService;
import br.com.ralronex.tributos.service.projeto.GeracaoDebitoProjetoService;
import br.com.ralronex.tributos.service.projeto.ProjetoService;

import java.util.List;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/projeto")
@RequiredArgsConstructor
public class ProjetoResource extends CrudResource<Projeto, ProjetoPK> {

    private final GeracaoDebitoProjetoService geracaoDebitoProjetoService;
    private final HistoricoAtendimentoService historicoAtendimentoService;
    private final ProjetoService projetoService;

    /**
     * Overrides the inherited save so the entity is persisted through ProjetoService with the
     * caller's Authentication, then a history entry is written.
     */
    @Override
    @PostMapping
    public ResponseEntity<Projeto> save(@RequestBody @Valid Projeto projeto, Authentication authentication) {
		Projeto projetoSaved = projetoService.save(projeto, authentication);

        // Runs only after save returns because the message needs the saved entity's key; if save
        // throws, no history is written. For projeto 15 in exercicio 4 the text is "Projeto criado
        // 15/4", with entidade left out.
        historicoAtendimentoService.createHistoricoAtendimento(
                format("Projeto criado %s/%s", projetoSaved.getId().getProjeto(), projetoSaved.getId().getExercicio()),
                TipoAcaoAtendimento.GERACAO_PROJETO);

		return ResponseEntity.ok(projetoSaved);

	}

    /**
     * The optional search string may be null and is passed unchanged, with the Pageable, to
     * findByRsqlProjetoRowDTOS, which returns one page of row DTOs.
     */
    @GetMapping("/row-dto")
    public ResponseEntity<Page<ProjetoRowDTO>> findAllProjetoRowDTOS(@RequestParam(value = "search", required = false) String search, Pageable pageable) {
        return ok(projetoService.findByRsqlProjetoRowDTOS(search, pageable));
    }

    /**
     * Returns the ProjetoDTO view of one project, whereas the /id/ GET below returns the Projeto
     * entity itself for the same three-part key.
     */
    @GetMapping("/dto/{entidade}/{exercicio}/{projeto}")
    public ResponseEntity<ProjetoDTO> findOneProjetoDTO(@PathVariable Long entidade, @PathVariable Long exercicio,
                                                        @PathVariable Long projeto) {
        // Arguments follow ProjetoPK.from's order of entidade, exercicio, then projeto; swapping
        // them would look up a different key.
        ProjetoPK id = ProjetoPK.from(entidade, exercicio, projeto);
        return ok(projetoService.findOneProjetoDTO(id));
    }

    @GetMapping("/id/{entidade}/{exercicio}/{projeto}")
    public ResponseEntity<Projeto> findOne(@PathVariable Long entidade, @PathVariable Long exercicio, @PathVariable Long projeto) {
        ProjetoPK id = ProjetoPK.from(entidade, exercicio, projeto);
        return ok(projetoService.findOne(id));
    }

    /**
     * Builds the key from the path and hands the body to the three-argument update inherited from
     * the superclass, passing Authentication along as save does.
     */
    @PutMapping("/id/{entidade}/{exercicio}/{projeto}")
    public ResponseEntity<Projeto> update(@RequestBody @Valid Projeto projetoObj,
                                          @PathVariable("entidade") Long entidade,
                                          @PathVariable("exercicio") Long exercicio,
                                          @PathVariable("projeto") Long projeto,
                                          Authentication authentication) {
        ProjetoPK id = ProjetoPK.from(entidade, exercicio, projeto);
        return update(projetoObj, id, authentication);
    }

    /**
     * Both query parameters are required, so Spring rejects a request missing either with a 400
     * before the service is called.
     */
    @GetMapping("/by-protocolo")
    public ResponseEntity<List<IntegracaoProjetoIssResponse>> findProjetoByProcessoAndExercicio(@RequestParam Long idProcesso,
                                                                                                @RequestParam Long exercicio) {
        List<IntegracaoProjetoIssResponse> projeto = projetoService.findProjetoIntegracao(idProcesso, exercicio);
        return ok(projeto);
    }

    /**
     * Overwrites any tipoGeracao the client sent with TIPO_OBRA; unlike the manual and formula
     * handlers, it answers with a single DebitoIdDTO rather than a list of BloquetoDTO.
     */
    @PostMapping("/debito/tipo-de-obra")
    public ResponseEntity<DebitoIdDTO> generateDebitoPorTipoDeObra(@RequestBody @Valid DebitoProjetoManualDTO debitoProjetoManualDTO) {
        debitoProjetoManualDTO.setTipoGeracao(TipoGeracaoDebitoProjeto.TIPO_OBRA);
        return ok(geracaoDebitoProjetoService.generateDebitoPorTipoDeObra(debitoProjetoManualDTO));
    }

    @PostMapping("/debito/manual")
    public ResponseEntity<List<BloquetoDTO>> generateDebitoManual(@RequestBody @Valid DebitoProjetoManualDTO debitoProjetoManualDTO) {
        // Forces MANUAL regardless of the request body before generating.
        debitoProjetoManualDTO.setTipoGeracao(TipoGeracaoDebitoProjeto.MANUAL);
        return ok(geracaoDebitoProjetoService.generateDebitoManual(debitoProjetoManualDTO));
    }

    @PostMapping("/debito/formula")
    public ResponseEntity<List<BloquetoDTO>> generateDebitoPorFormula(@RequestBody @Valid DebitoProjetoManualDTO debitoProjetoManualDTO) {
        debitoProjetoManualDTO.setTipoGeracao(TipoGeracaoDebitoProjeto.CALCULO);
        return ok(geracaoDebitoProjetoService.generateDebitoFormulaCalculo(debitoProjetoManualDTO));
    }

    /**
     * Delegates to simulateDebitoPorTipoDeObra and, like the formula simulation, leaves
     * tipoGeracao as the client sent it, possibly null.
     */
    @PostMapping("/simulate-debito-manual")
    public ResponseEntity<List<DebitoManualParcelaDTO>> simulateDebitoManual(@RequestBody @Valid DebitoProjetoManualDTO debitoProjetoManualDTO) {
        return ok(geracaoDebitoProjetoService.simulateDebitoPorTipoDeObra(debitoProjetoManualDTO));
    }

    @PostMapping("/simulate-debito-por-formula")
    public ResponseEntity<List<DebitoManualParcelaDTO>> simulateDebitoPorFormula(@RequestBody @Valid DebitoProjetoManualDTO debitoProjetoManualDTO) {
        return ok(geracaoDebitoProjetoService.simulateDebitoPorFormula(debitoProjetoManualDTO));
    }

    /**
     * Returns the ImpressaoDTO without a ResponseEntity wrapper, so Spring serializes it with the
     * default 200 status.
     */
    @PostMapping("/gera-carne-debito-projeto")
    public ImpressaoDTO geraCarneDebitoProjeto(@RequestBody @Valid DebitoIdDTO debitoIdDTO) {
        return projetoService.geraCarneDebitoProjeto(debitoIdDTO);
    }

    /**
     * Lists the project's items as ProjetoItemGeraDebitoDTO, keyed by the same three path values
     * the other key-based handlers use.
     */
    @GetMapping("/{entidade}/{exercicio}/{projeto}/itens")
    public ResponseEntity<List<ProjetoItemGeraDebitoDTO>> getItens(@PathVariable("entidade") Long entidade, @PathVariable("exercicio") Long exercicio, @PathVariable("projeto") Long projeto) {
        ProjetoPK pk = ProjetoPK.from(entidade, exercicio, projeto);
        List<ProjetoItemGeraDebitoDTO> itens = projetoService.getProjetoItensByProjetoPK(pk);
        return ok(itens);
    }
}
