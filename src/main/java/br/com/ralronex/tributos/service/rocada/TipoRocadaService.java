/*
 * Manages TipoRocada records scoped to an entidade and exercicio taken from ContextService. Saves
 * go through the CrudService beforeSave hook, which fills missing key parts from the context,
 * rejects a second padrao record in the same scope and assigns sequence values to new records.
 * Search, lookup by id and delete build their key or filter from the context's entidade principal
 * and exercicio atual.
 */
package br.com.ralronex.tributos.service.rocada;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.jpa.support.EloSequenceCache;
import br.com.ralronex.core.jpa.support.EloSequenceGenerator;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.rocada.TipoRocada;
import br.com.ralronex.tributos.domain.rocada.TipoRocadaId;
import br.com.ralronex.tributos.dto.rocada.TipoRocadaDTO;
import br.com.ralronex.tributos.repository.rocada.TipoRocadaRepository;
import br.com.ralronex.tributos.service.ContextService;

import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class TipoRocadaService extends CrudService<TipoRocada, TipoRocadaId> {

  private final TipoRocadaRepository tipoRocadaRepository;
  private final ContextService contextService;
  private final EloSequenceCache eloSequenceCache;

  @Override
  protected void beforeSave(TipoRocada entity, Authentication authentication) {
    super.beforeSave(entity, authentication);
    // Key parts the entity lacks fall back to the context, so a key with a null entidade and
    // exercicio 3 resolves to the context's entidade principal and exercicio 3.
    final Long entidade = Objects.nonNull(entity.getId()) && Objects.nonNull(entity.getId().getEntidade()) ? entity.getId().getEntidade() : contextService.getEntidadePrincipal();
    final Long exercicio = Objects.nonNull(entity.getId()) && Objects.nonNull(entity.getId().getExercicio()) ? entity.getId().getExercicio() : contextService.getExercicioAtual();
    // Passed as the record's own id to the conflict query; it is null for a new record.
    final Long id = Objects.nonNull(entity.getId()) ? entity.getId().getId() : null;
    // Validation runs before a new key is built, so the conflict check gets the id as sent, not a
    // freshly generated one.
    validatePadraoComConflito(entity, id, entidade, exercicio);
    applyIdIfNotExists(entity, entidade, exercicio);
  }

  private void validatePadraoComConflito(final TipoRocada tipoRocada, final Long id, final Long entidade, final Long exercicio) {
    // Only records flagged padrao are checked; a null or false flag skips the query.
    if (Boolean.TRUE.equals(tipoRocada.getPadrao())) {
      tipoRocadaRepository.findTipoRocadaPadraoComConflito(id, entidade, exercicio).ifPresent(conflitante -> {
        throw new EloValidationException(String.format("Já existe um Tipo de Roçada definido como padrão para o código %d.", conflitante.getId().getId()));
      });
    }
  }

  private void applyIdIfNotExists(final TipoRocada entity, final Long entidade, final Long exercicio){
    // A key is built only when the entity has no key or no id part, so an existing id is kept
    // unchanged.
    if (Objects.isNull(entity.getId()) || Objects.isNull(entity.getId().getId())){
      final TipoRocadaId tipoRocadaId = new TipoRocadaId();
      tipoRocadaId.setEntidade(entidade);
      tipoRocadaId.setExercicio(exercicio);
      entity.setId(tipoRocadaId);
      // Unwraps the Hibernate session factory from the EntityManager so the sequence generator can
      // assign the next values, using the injected cache.
      EloSequenceGenerator.attrNextValues(entity, getEm().getEntityManagerFactory().unwrap(SessionFactoryImplementor.class), eloSequenceCache);
    }
  }

  public Page<TipoRocada> search(String search, Pageable pageable) {
    // Balanced parentheses keep the caller's filter inside the group added below; a blank filter
    // passes this check.
    if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
      throw new EloValidationException("Filtro de pesquisa inválido.");
    }
    // the caller's filter is grouped so it can only narrow the entidade/exercicio restriction
    search = String.format("id.entidade==%d and id.exercicio==%d %s", contextService.getEntidadePrincipal(), contextService.getExercicioAtual(), search.isEmpty() ? "" : "and (" + search + ")");
    // With entidade 7, exercicio 3 and search "nome==x" the query becomes "id.entidade==7 and
    // id.exercicio==3 and (nome==x)"; an empty search adds nothing after the exercicio term.
    return findByRsql(search, pageable);
  }

  public TipoRocada findByIdAndEntidadePrincipalAndExercicioAtual(final Long id) {
    final TipoRocadaId tipoRocadaId = new TipoRocadaId();
    tipoRocadaId.setEntidade(contextService.getEntidadePrincipal());
    tipoRocadaId.setExercicio(contextService.getExercicioAtual());
    tipoRocadaId.setId(id);
    // Throws RestException.notFound when no record matches the three-part key, including a record
    // that exists under another entidade or exercicio.
    return findById(tipoRocadaId).orElseThrow(RestException::notFound);
  }

  /**
   * Unlike the other lookups, this one takes entidade and exercicio from the caller rather than
   * the context; it throws notFound when no padrao record exists.
   */
  public TipoRocada findPadraoByEntidadeAndExercicio(final Long entidade, final Long exercicio){
    return tipoRocadaRepository.findPadraoByEntidadeAndExercicio(entidade, exercicio).orElseThrow(RestException::notFound);
  }

  public void deleteByIdAndEntidadePrincipalAndExercicioAtual(final Long id) {
    // Loading first makes a missing or out-of-scope id fail with notFound before any delete is
    // attempted.
    final TipoRocada tipoRocada = findByIdAndEntidadePrincipalAndExercicioAtual(id);
    delete(tipoRocada, null);
  }

  public TipoRocadaDTO save(TipoRocadaDTO tipoRocadaDTO) {
    final TipoRocada entity = tipoRocadaDTO.toEntity();
    // With a key present, any entidade and exercicio sent by the client are replaced by the
    // context values; without one, beforeSave fills them from the same context.
    if (Objects.nonNull(entity.getId())) {
      entity.getId().setEntidade(contextService.getEntidadePrincipal());
      entity.getId().setExercicio(contextService.getExercicioAtual());
    }
    // This save runs beforeSave, so padrao validation and id generation happen here, and the DTO
    // is built from the entity that save returns.
    final TipoRocada tipoRocada = save(entity, null);
    return TipoRocadaDTO.from(tipoRocada);
  }
}
