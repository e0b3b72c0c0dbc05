/*
 * Service for Tributo records built on CrudService. It offers a direct lookup by entity, exercise
 * and code, and an RSQL search always restricted to the current exercise. It also updates a record
 * from a DTO, pushing a changed description to the accounting module when that client is
 * available. A failure in that push is logged and never blocks the update.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.contabilidade.client.TipoTributoFeignClient;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.dto.UpdateTributoDTO;
import br.com.ralronex.tributos.repository.TributoRepository;

import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
@Slf4j
public class TributoService extends CrudService<Tributo, Long> {

    /**
     * When the Optional is empty, description synchronisation is silently skipped.
     */
    private Optional<TipoTributoFeignClient> tipoTributoFeignClient;

    private final TributoRepository tributoRepository;
    private final ContextService contextService;

    public Tributo findByEntidadeAndExercicioAndTributo(Long entidade, Long exercicio, String tributo) {
        return tributoRepository.findByEntidadeAndExercicioAndTributo(entidade, exercicio, tributo);
    }

    public Page<Tributo> findTributoByExercicioAtualAndRsql(String search, Pageable pageable) {
        // Parenthesis balance is checked only for a non-empty filter, before the filter is
        // wrapped.
        if (!search.isEmpty() && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new EloValidationException("Filtro de pesquisa inválido.");
        }
        // Scopes the RSQL to the current exercício. With exercício E, "ativo==true" becomes
        // "exercicio==E and (ativo==true)". An empty search becomes "exercicio==E " with a trailing
        // space.
        search = String.format("exercicio==%d %s", contextService.getExercicioAtual(),
                search.isEmpty() ? "" : "and (" + search + ")");
        return findByRsql(search, pageable);
    }

    /**
     * Throws when the id is unknown. The accounting sync runs only when the description actually
     * changes, and it runs before the save.
     */
    public Tributo updateTributo(UpdateTributoDTO updateTributoDTO) {
        Tributo tributo = tributoRepository.findOne(updateTributoDTO.getId());
        if (Objects.isNull(tributo)) {
            throw new EloValidationException(String.format("Não foi possível encontrar tributo de id: %d", updateTributoDTO.getId()));
        }
        if (!Objects.equals(updateTributoDTO.getDescricao(), tributo.getDescricao())) {
            sincronizarDescricaoContabilidade(tributo.getTributo(), updateTributoDTO.getDescricao());
        }

        // Saves the entity that Tributo.from builds from the DTO, not the one loaded above.
        return tributoRepository.save(Tributo.from(updateTributoDTO));
    }

    /**
     * Any exception from the remote call is caught and only its message is logged, so callers
     * always continue.
     */
    public void sincronizarDescricaoContabilidade(String codigo, String descricao) {
        try {
            tipoTributoFeignClient.ifPresent(tipoTributoFeignClient
                    -> tipoTributoFeignClient.updateDescricao(codigo, descricao));
        } catch (Exception e) {
            log.error("Erro ao atualizar descrição do tributo no modulo contabilidade: {}", e.getMessage());
        }
    }

}
