/*
 * Repository for SisObraHabitese with derived lookups and bulk JPQL updates of situacaoEnvio,
 * either unconditional or limited to habiteses whose current status is in, or not in, a given
 * list. The extra query methods come from SisObraHabiteseRepositoryCustom.
 */
package br.com.ralronex.tributos.repository.sisobra;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.sisobra.SisObraHabitese;
import br.com.ralronex.tributos.enums.sisobra.SituacaoEnvioSisobra;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface SisObraHabiteseRepository extends CrudRepository<SisObraHabitese, Long>, SisObraHabiteseRepositoryCustom {

    /**
     * Returns how many of the given ids exist; duplicate ids are counted once.
     */
    int countByIdIn(List<Long> ids);

    /**
     * Matches on the idSisobraHabitese property, a String, not on the numeric id.
     */
    List<SisObraHabitese> findByIdSisobraHabiteseIn(List<String> ids);

    /**
     * Bulk update: already loaded entities in the same persistence context keep their old
     * situacaoEnvio.
     */
    @Modifying
    @Query("UPDATE SisObraHabitese h SET h.situacaoEnvio = :situacao WHERE h.id IN :ids")
    void updateSituacaoEnvioByIds(@Param("ids") List<Long> ids, @Param("situacao") SituacaoEnvioSisobra situacao);

    /**
     * Changes only rows whose status is in situacoesAtuais; other ids are left as they are.
     */
    @Modifying
    @Query("UPDATE SisObraHabitese h SET h.situacaoEnvio = :novaSituacao WHERE h.id IN :ids AND h.situacaoEnvio IN :situacoesAtuais")
    void updateSituacaoEnvioByIdsAndSituacaoIn(@Param("ids") List<Long> ids, 
                                                 @Param("novaSituacao") SituacaoEnvioSisobra novaSituacao, 
                                                 @Param("situacoesAtuais") List<SituacaoEnvioSisobra> situacoesAtuais);

    /**
     * Returns the number of rows updated, which can be fewer than the ids given when some already
     * hold an excluded status.
     */
    @Modifying
    @Query("UPDATE SisObraHabitese h SET h.situacaoEnvio = :novaSituacao WHERE h.id IN :ids AND h.situacaoEnvio NOT IN :situacoesExcluidas")
    int updateSituacaoEnvioByIdsAndSituacaoNotIn(@Param("ids") List<Long> ids, 
                                                  @Param("novaSituacao") SituacaoEnvioSisobra novaSituacao, 
                                                  @Param("situacoesExcluidas") List<SituacaoEnvioSisobra> situacoesExcluidas);
}
