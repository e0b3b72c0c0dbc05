/*
 * Serves Penalidade records, keyed by the composite PenalidadeId of entidade, exercicio and
 * penalidade, under /api/penalidades. Its get, update and delete endpoints take the three key
 * parts as separate path segments, build the id with PenalidadeId.from and hand it to the findOne,
 * update and remove methods inherited from CrudResource. One more endpoint asks PenalidadeService
 * for the penalties linked to a TipoAutoInfracao.
 */
package br.com.ralronex.tributos.resource.autoinfracao;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.autoinfracao.Penalidade;
import br.com.ralronex.tributos.domain.autoinfracao.PenalidadeId;
import br.com.ralronex.tributos.dto.autoinfracao.AutoInfracaoPenalidadeDTO;
import br.com.ralronex.tributos.service.autoinfracao.PenalidadeService;

import java.util.List;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/penalidades")
@RequiredArgsConstructor
public class PenalidadeResource extends CrudResource<Penalidade, PenalidadeId> {

    private final PenalidadeService penalidadeService;

    /**
     * For example GET /api/penalidades/pk/3/10/7 builds PenalidadeId.from(3, 10, 7) and returns
     * whatever the inherited findOne answers for it.
     */
    @GetMapping("/pk/{entidade}/{exercicio}/{penalidade}")
    public ResponseEntity<Penalidade> getByPk(@PathVariable("entidade") Long entidade, @PathVariable("exercicio") Long exercicio, @PathVariable("penalidade") Long penalidade) {
        return findOne(PenalidadeId.from(entidade, exercicio, penalidade));
    }

    /**
     * The key comes from the path, not the body; Spring injects the caller's Authentication, which
     * goes to the inherited update along with the validated entity.
     */
    @PutMapping("/{entidade}/{exercicio}/{penalidade}")
    public ResponseEntity<Penalidade> updateByPk(@RequestBody @Valid Penalidade entity, Authentication authentication,
                                                 @PathVariable("entidade") Long entidade,
                                                 @PathVariable("exercicio") Long exercicio,
                                                 @PathVariable("penalidade") Long penalidade) {
        return update(entity, PenalidadeId.from(entidade, exercicio, penalidade), authentication);
    }

    /**
     * Shares the update's three-segment path and differs only by HTTP method; Authentication is
     * forwarded to the inherited remove.
     */
    @DeleteMapping("/{entidade}/{exercicio}/{penalidade}")
    public ResponseEntity<Void> deleteByPk(@PathVariable("entidade") Long entidade,
                                           @PathVariable("exercicio") Long exercicio,
                                           @PathVariable("penalidade") Long penalidade, Authentication authentication) {
        return remove(PenalidadeId.from(entidade, exercicio, penalidade), authentication);
    }

    /**
     * Returns AutoInfracaoPenalidadeDTO objects instead of Penalidade entities, as listed by the
     * service for the given TipoAutoInfracao id.
     */
    @GetMapping("/tipo-auto/{idTipoAutoInfracao}")
    public ResponseEntity<List<AutoInfracaoPenalidadeDTO>> getVinculadosAoTipoAutoInfracao(@PathVariable Long idTipoAutoInfracao) {
        return ResponseEntity.ok(penalidadeService.getPenalidadesVinculadasTipoInfracao(idTipoAutoInfracao));
    }

}
