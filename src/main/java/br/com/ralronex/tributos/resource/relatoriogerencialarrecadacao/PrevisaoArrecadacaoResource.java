/*
 * Gives REST access to revenue forecasts keyed by the composite PrevisaoArrecadacaoId of entidade,
 * exercicio and forecast id. Generic endpoints come from CrudResource. This class adds a lookup
 * and an update that build the composite key from three path segments, and replaces the inherited
 * save with one routed through PrevisaoArrecadacaoService. Because @Transactional is on the class,
 * each public endpoint runs in a transaction, so the lookup's sort of the monthly list happens in
 * the same transaction as the load.
 */
package br.com.ralronex.tributos.resource.relatoriogerencialarrecadacao;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.PrevisaoArrecadacao;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.PrevisaoArrecadacaoId;
import br.com.ralronex.tributos.service.relatoriogerencial.lancamentoarrecadacao.PrevisaoArrecadacaoService;

import java.util.Comparator;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/previsao-arrecadacao")
@Transactional
public class PrevisaoArrecadacaoResource extends CrudResource<PrevisaoArrecadacao, PrevisaoArrecadacaoId> {

    private final PrevisaoArrecadacaoService previsaoArrecadacaoService;

    /**
     * Uses explicit constructor injection; the service is the only field this class sets.
     */
    public PrevisaoArrecadacaoResource(PrevisaoArrecadacaoService previsaoArrecadacaoService) {
        this.previsaoArrecadacaoService = previsaoArrecadacaoService;
    }

    @GetMapping("/id/{entidade}/{exercicio}/{idPrevisaoArrecadacao}")
    public ResponseEntity<PrevisaoArrecadacao> findOne(@PathVariable Long entidade,
                                                       @PathVariable Long exercicio,
                                                       @PathVariable Long idPrevisaoArrecadacao) {
        PrevisaoArrecadacaoId id = PrevisaoArrecadacaoId.of(entidade, exercicio, idPrevisaoArrecadacao);
        PrevisaoArrecadacao previsaoArrecadacao = previsaoArrecadacaoService.findOne(id);
        // Sorts the entity's own month list in place, ascending by the month in each entry's id.
        // For months stored as 3, 1, 2, the response lists 1, 2, 3. An entry with a null id or a
        // null month would make the comparator throw.
        previsaoArrecadacao.getPrevisaoArrecadacaoMes().sort(Comparator.comparing(m -> m.getId().getMes()));
        return ResponseEntity.ok(previsaoArrecadacao);
    }

    @PutMapping("/id/{entidade}/{exercicio}/{idPrevisaoArrecadacao}")
    public ResponseEntity<PrevisaoArrecadacao> update(@RequestBody @Valid PrevisaoArrecadacao previsaoArrecadacao,
                                                      @PathVariable("entidade") Long entidade,
                                                      @PathVariable("exercicio") Long exercicio,
                                                      @PathVariable("idPrevisaoArrecadacao") Long idPrevisaoArrecadacao,
                                                      Authentication authentication) {
        PrevisaoArrecadacaoId id = PrevisaoArrecadacaoId.of(entidade, exercicio, idPrevisaoArrecadacao);
        // With three arguments this call resolves to the inherited update, not back to this
        // five-argument overload.
        return update(previsaoArrecadacao, id, authentication);
    }

    /**
     * Overrides the base save so that creation runs through PrevisaoArrecadacaoService with the
     * caller's authentication. The inherited save is not called, and the service's result is
     * returned as the body.
     */
    @PostMapping
    @Override
    public ResponseEntity<PrevisaoArrecadacao> save(@RequestBody @Valid PrevisaoArrecadacao previsaoArrecadacao, Authentication authentication) {
        PrevisaoArrecadacao previsaoArrecadacaoSaved = previsaoArrecadacaoService.save(previsaoArrecadacao, authentication);
        return ResponseEntity.ok(previsaoArrecadacaoSaved);
    }
}
