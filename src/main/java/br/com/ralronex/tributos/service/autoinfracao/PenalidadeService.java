/*
 * Manages penalidades, whose composite PenalidadeId carries entidade, exercício and a penalidade
 * number. Before a save, the repository is asked whether another penalty already uses the same
 * dívida and tributo, and a hit throws EloValidationException. Before an insert, a missing id is
 * built from the entidade and exercício supplied by ContextService.
 * getPenalidadesVinculadasTipoInfracao reads DTOs of the penalties linked to a tipo de auto de
 * infração straight from the repository.
 */
package br.com.ralronex.tributos.service.autoinfracao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.autoinfracao.Penalidade;
import br.com.ralronex.tributos.domain.autoinfracao.PenalidadeId;
import br.com.ralronex.tributos.dto.autoinfracao.AutoInfracaoPenalidadeDTO;
import br.com.ralronex.tributos.repository.autoinfracao.PenalidadeRepository;
import br.com.ralronex.tributos.service.ContextService;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class PenalidadeService extends CrudService<Penalidade, PenalidadeId> {

    private final ContextService contextService;
    private final PenalidadeRepository penalidadeRepository;

    @Override
    protected void beforeInsert(Penalidade entity) {
        super.beforeInsert(entity);

        // Only a null id is built; an id already present is left untouched. The new id gets just
        // entidade and exercício here, so this method never sets the penalidade number.
        if (Objects.isNull(entity.getId())) {
            PenalidadeId id = new PenalidadeId();
            id.setEntidade(contextService.getEntidadePrincipal());
            id.setExercicio(contextService.getExercicioAtual());
            entity.setId(id);
        }
    }

    @Override
    protected void beforeSave(Penalidade entity, Authentication authentication) {
        super.beforeSave(entity, authentication);

        // Conflict is checked on penalidade number, dívida and tributo together. A new penalty may come
        // without id (beforeInsert, which runs after this, sets it): then every penalty is checked.
        Long numero = Objects.isNull(entity.getId()) ? null : entity.getId().getPenalidade();
        // The exception message reads the dívida and tributo codes and descriptions from the
        // entity, so the user sees which pair collided.
        if (penalidadeRepository.existsComConflito(numero, entity.getDivida(), entity.getTributo())) {
            throw new EloValidationException(String.format(
                    "Já existe uma penalidade para a dívida %d - %s e o tributo %s - %s.",
                    entity.getDivida().getDivida(), entity.getDivida().getDescricao(), entity.getTributo().getTributo(), entity.getTributo().getDescricao()
                ));
        }
    }

    /**
     * Pass-through to the repository; no entidade or exercício filter from ContextService is added
     * here.
     */
    public List<AutoInfracaoPenalidadeDTO> getPenalidadesVinculadasTipoInfracao(Long idTipoAutoInfracao) {
        return penalidadeRepository.getPenalidadesVinculadasTipoInfracao(idTipoAutoInfracao);
    }
}
