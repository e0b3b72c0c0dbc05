/*
 * Manages correction settings (EntidadeCorrecao) keyed by entity, exercise and sequence, on top of
 * CrudService. The beforeSave hook assigns the next sequence when none is set, validates the
 * setting's debts through EntidadeCorrecaoDividaService, and only then calls the entity's
 * id-setting methods. Lookups first try the setting tied to a given debt and fall back to the
 * principal setting of the entity and exercise. setPrincipal rewrites the principal flag on every
 * setting the repository returns for that pair.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.EntidadeCorrecao;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoId;
import br.com.ralronex.tributos.repository.EntidadeCorrecaoRepository;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
public class EntidadeCorrecaoService extends CrudService<EntidadeCorrecao, EntidadeCorrecaoId> {

    private final EntidadeCorrecaoRepository entidadeCorrecaoRepository;
    /**
     * Despite its name, holds the debt check service that validate uses.
     */
    private final EntidadeCorrecaoDividaService entidadeCorrecaoGuiaService;
    public EntidadeCorrecaoService(EntidadeCorrecaoRepository entidadeCorrecaoRepository, EntidadeCorrecaoDividaService entidadeCorrecaoGuiaService) {
        this.entidadeCorrecaoRepository = entidadeCorrecaoRepository;
        this.entidadeCorrecaoGuiaService = entidadeCorrecaoGuiaService;
    }

    /**
     * Sets principal to true on the returned record whose entity, exercise and sequence all equal
     * the arguments, and to false on every other one. All records are then written in a single
     * saveAll. For example, with sequences 1, 2 and 3 and sequencia 2, the flags become false,
     * true and false. If no record has that sequence, every record ends up false.
     */
    public void setPrincipal(Long idEntidade, Long exercicio, Long sequencia) {
        List<EntidadeCorrecao> listEntidadeCorrecao = entidadeCorrecaoRepository.findByIdEntidadeAndIdExercicio(idEntidade, exercicio);

        List<EntidadeCorrecao> entidadeCorrecaoCorrigida = listEntidadeCorrecao.stream().map(entidade -> {
            entidade.setPrincipal(entidade.getId().getEntidade().equals(idEntidade) &&
                    entidade.getId().getExercicio().equals(exercicio) &&
                    entidade.getId().getSequencia().equals(sequencia));

            return entidade;
        }).collect(Collectors.toList());

        entidadeCorrecaoRepository.saveAll(entidadeCorrecaoCorrigida);
    }

    /**
     * Builds the composite key field by field, then loads the record with findOne and deletes what
     * it returns.
     */
    public void deleteEntidadeCorrecao(Long idEntidade, Long exercicio, Long sequencia) {
        EntidadeCorrecaoId entidadeCorrecaoId = new EntidadeCorrecaoId();
        entidadeCorrecaoId.setSequencia(sequencia);
        entidadeCorrecaoId.setExercicio(exercicio);
        entidadeCorrecaoId.setEntidade(idEntidade);
        EntidadeCorrecao entidadeCorrecao = entidadeCorrecaoRepository.findOne(entidadeCorrecaoId);

        entidadeCorrecaoRepository.delete(entidadeCorrecao);
    }

    /**
     * Collects the debt code of each child debt record and passes it with this setting's entity,
     * exercise and sequence to the duplicate check. Any conflict propagates out of beforeSave.
     */
    private void validate(EntidadeCorrecao entidadeCorrecao) {
        List<Long> idsDivida = entidadeCorrecao.getEntidadeCorrecaoDivida().stream().map(entidadeCorrecaoDivida -> entidadeCorrecaoDivida.getDivida().getDivida()).collect(Collectors.toList());

        entidadeCorrecaoGuiaService.verificaDividasJaParametrizadas(entidadeCorrecao.getId().getEntidade(), entidadeCorrecao.getId().getExercicio(), idsDivida, entidadeCorrecao.getId().getSequencia());
    }

    @Override
    protected void beforeSave(EntidadeCorrecao entidadeCorrecao, Authentication authentication) {
        super.beforeSave(entidadeCorrecao, authentication);

        // A new setting with no sequence gets the repository's last sequence for its entity and
        // exercise plus one; for example, last 3 gives 4. This runs before validate, so the check
        // receives the assigned sequence.
        if (entidadeCorrecao.getId().getSequencia() == null) {
            Long lastSequence = entidadeCorrecaoRepository.lastSequence(entidadeCorrecao.getId().getEntidade(), entidadeCorrecao.getId().getExercicio());

            lastSequence++;

            entidadeCorrecao.getId().setSequencia(lastSequence);
        }

        validate(entidadeCorrecao);

        // These calls run only after validate returns, so a setting rejected by the debt check
        // never reaches them.
        entidadeCorrecao.setCorrecaoMultaId();
        entidadeCorrecao.setEntidadeCorrecaoMultaEspecialId();
        entidadeCorrecao.setEntidadeCorrecaoDividaId();
        entidadeCorrecao.setEntidadeCorrecaoIndiceCorrecaoId();
        entidadeCorrecao.setEntidadeCorrecaoIndiceJurosId();
        entidadeCorrecao.setEntidadeCorrecaoIndiceMultaId();
    }

    /**
     * Resolves in two steps. It uses the setting tied to the debt when a debt is given and found,
     * and otherwise the principal setting of the entity and exercise. When neither exists it
     * throws the NOT_FOUND exception built by mountErrorMessage.
     */
    public EntidadeCorrecao getEntidadeCorrecao(Long idEntidade, Long exercicio, Optional<Long> divida) {

        return findByIdEntidadeAndIdExercicioAndIdDivida(idEntidade, exercicio, divida)
                .orElseGet(() -> getEntidadeCorrecaoPrincipal(idEntidade, exercicio).orElseThrow(() -> mountErrorMessage(idEntidade, exercicio, divida)));
    }

    /**
     * Returns empty when divida is empty or no setting matches, because mapping to null inside
     * Optional.map yields Optional.empty. Two or more matches throw HTTP 500 instead of picking
     * one.
     */
    public Optional<EntidadeCorrecao> findByIdEntidadeAndIdExercicioAndIdDivida(Long idEntidade, Long exercicio, Optional<Long> divida) {

        return divida.map(codigoDivida -> {
            List<EntidadeCorrecao> listEntidadeCorrecao = entidadeCorrecaoRepository.findByIdEntidadeAndIdExercicioAndIdDivida(idEntidade, exercicio, codigoDivida);

            if (listEntidadeCorrecao.size() > 1) {
                throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR, String.format("Existe mais de uma entidade correção configurada para mesma guia. Entidade %d e Exercício %d e Divida %d ", idEntidade, exercicio, codigoDivida));
            }

            return listEntidadeCorrecao.stream().findFirst().orElse(null);
        });
    }

    /**
     * Builds the NOT_FOUND exception without throwing it. For exercise 3, entity 5 and debt 12,
     * the message names exercise 3 and entity 5, then adds a second sentence for debt 12. Without
     * a debt, only the first sentence appears.
     */
    private ResponseStatusException mountErrorMessage(Long idEntidade, Long exercicio, Optional<Long> divida) {

        String mensagemErro = String.format("Não foi encontrado entidade de correção principal para o exercicio %d e entidade %d. ", exercicio, idEntidade);

        if (divida.isPresent()) {
            mensagemErro = mensagemErro.concat(String.format("Também não foi encontrado entidade de correção para a divida %d. ", divida.get()));
        }

        return new ResponseStatusException(HttpStatus.NOT_FOUND, mensagemErro);
    }


    public Optional<EntidadeCorrecao> getEntidadeCorrecaoPrincipal(Long idEntidade, Long exercicio) {
        return entidadeCorrecaoRepository.findByIdEntidadeAndIdExercicioAndPrincipalIsTrue(idEntidade, exercicio);
    }

    public List<EntidadeCorrecao> getAllEntidadesCorrecao(Long idEntidade) {
        return entidadeCorrecaoRepository.findByIdEntidade(idEntidade);
    }

    /**
     * Treats the highest exercise returned by findMaxExercicio as the current one.
     */
    public Long getExercicioAtual() {
        return entidadeCorrecaoRepository.findMaxExercicio();
    }

}
