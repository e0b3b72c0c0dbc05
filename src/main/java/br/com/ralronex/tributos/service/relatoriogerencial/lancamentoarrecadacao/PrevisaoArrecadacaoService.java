/*
 * Prepares PrevisaoArrecadacao entities before the CrudService save. When entidade or exercicio
 * are missing from the id, they are taken from the context. The save is rejected if the repository
 * reports a conflicting forecast for that entidade and exercicio. When no id is present, the
 * entity gets a new composite id through the sequence generator, and each month child that has no
 * parent yet is linked and given an id built from the parent's key.
 */
package br.com.ralronex.tributos.service.relatoriogerencial.lancamentoarrecadacao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.jpa.support.EloSequenceCache;
import br.com.ralronex.core.jpa.support.EloSequenceGenerator;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.PrevisaoArrecadacao;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.PrevisaoArrecadacaoId;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.PrevisaoArrecadacaoMesId;
import br.com.ralronex.tributos.repository.relatoriogerencial.PrevisaoArrecadacaoRepository;
import br.com.ralronex.tributos.service.ContextService;

import java.util.Objects;

import lombok.AllArgsConstructor;

import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class PrevisaoArrecadacaoService extends CrudService<PrevisaoArrecadacao, PrevisaoArrecadacaoId> {

    private final ContextService contextService;
    private final PrevisaoArrecadacaoRepository previsaoArrecadacaoRepository;
    private final EloSequenceCache eloSequenceCache;

    @Override
    protected void beforeSave(PrevisaoArrecadacao entity, Authentication authentication) {
        super.beforeSave(entity, authentication);

        // Values already on the id win, and the context's principal entidade and current exercicio
        // are only fallbacks.
        final Long entidade = Objects.nonNull(entity.getId()) && Objects.nonNull(entity.getId().getEntidade())
                ? entity.getId().getEntidade() : contextService.getEntidadePrincipal();

        final Long exercicio = Objects.nonNull(entity.getId()) && Objects.nonNull(entity.getId().getExercicio())
                ? entity.getId().getExercicio() : contextService.getExercicioAtual();

        // This is null for a new entity, and that null is what the conflict query receives.
        final Long id = Objects.nonNull(entity.getId()) ? entity.getId().getIdPrevisaoArrecadacao() : null;

        // The conflict check runs before applyIdIfNotExists, so a new entity is checked with a
        // null id.
        validateComConflito(id, entidade, exercicio);
        applyIdIfNotExists(entity, entidade, exercicio);
        // This loop relies on applyIdIfNotExists having filled the parent id. Items that already
        // have a parent are left unchanged. Each new item must already carry an id with its mes,
        // because that value is copied into the rebuilt key.
        entity.getPrevisaoArrecadacaoMes().forEach(item -> {
            if(Objects.isNull(item.getPrevisaoArrecadacao())) {
                item.setPrevisaoArrecadacao(entity);

                PrevisaoArrecadacaoMesId previsaoArrecadacaoMesId = new PrevisaoArrecadacaoMesId();
                previsaoArrecadacaoMesId.setEntidade(entity.getId().getEntidade());
                previsaoArrecadacaoMesId.setExercicio(entity.getId().getExercicio());
                previsaoArrecadacaoMesId.setIdPrevisaoArrecadacao(entity.getId().getIdPrevisaoArrecadacao());
                previsaoArrecadacaoMesId.setMes(item.getId().getMes());

                item.setId(previsaoArrecadacaoMesId);
            }
        });
    }

    /**
     * The first conflicting record makes the save fail, and its exercicio is shown in the message.
     */
    private void validateComConflito(Long id, Long entidade, Long exercicio) {
        previsaoArrecadacaoRepository
                .findPrevisaoArrecadacaoComConflito(id, entidade, exercicio)
                .stream()
                .findFirst()
                .ifPresent(conflitante -> {
                    throw new EloValidationException(
                            String.format(
                                    "Já existe um Previssão de Arrecadação para este período Exercício %d.",
                                    conflitante.getId().getExercicio())
                    );
                });
    }

    private void applyIdIfNotExists(PrevisaoArrecadacao entity, Long entidade, Long exercicio) {
        // A new id is built when there is no id or no idPrevisaoArrecadacao. It replaces any
        // partial id, but keeps the resolved entidade and exercicio.
        if (Objects.isNull(entity.getId()) || Objects.isNull(entity.getId().getIdPrevisaoArrecadacao())) {
            PrevisaoArrecadacaoId id = new PrevisaoArrecadacaoId();
            id.setEntidade(entidade);
            id.setExercicio(exercicio);

            entity.setId(id);

            // attrNextValues receives the entity, the Hibernate SessionFactoryImplementor
            // unwrapped from the entity manager, and the sequence cache. The month loop then reads
            // getIdPrevisaoArrecadacao from this id.
            EloSequenceGenerator.attrNextValues(entity, getEm().getEntityManagerFactory().unwrap(SessionFactoryImplementor.class), eloSequenceCache);
        }
    }
}
