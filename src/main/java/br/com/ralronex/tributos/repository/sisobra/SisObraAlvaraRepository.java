/*
 * CRUD and custom queries for alvarás, plus derived lookups and bulk JPQL updates of their sending
 * status.
 */
package br.com.ralronex.tributos.repository.sisobra;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.sisobra.SisObraAlvara;
import br.com.ralronex.tributos.enums.sisobra.SituacaoEnvioSisobra;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface SisObraAlvaraRepository extends CrudRepository<SisObraAlvara, Long>, SisObraAlvaraRepositoryCustom {

    /**
     * Derived count of how many of the given ids exist as alvarás.
     */
    int countByIdIn(List<Long> ids);

    List<SisObraAlvara> findByIdSisobraAlvaraIn(List<String> idsSisobraAlvara);

    /**
     * Sets the status on every listed alvará, whatever its current status.
     */
    @Modifying
    @Query("UPDATE SisObraAlvara a SET a.situacaoEnvio = :situacao WHERE a.id IN :ids")
    void updateSituacaoEnvioByIds(@Param("ids") List<Long> ids, @Param("situacao") SituacaoEnvioSisobra situacao);

    /**
     * Changes only those alvarás whose current status is among the given ones; others keep theirs.
     */
    @Modifying
    @Query("UPDATE SisObraAlvara a SET a.situacaoEnvio = :novaSituacao WHERE a.id IN :ids AND a.situacaoEnvio IN :situacoesAtuais")
    void updateSituacaoEnvioByIdsAndSituacaoIn(@Param("ids") List<Long> ids, @Param("novaSituacao") SituacaoEnvioSisobra novaSituacao, @Param("situacoesAtuais") List<SituacaoEnvioSisobra> situacoesAtuais);

    /**
     * Skips alvarás in the excluded statuses and returns how many rows were actually changed.
     */
    @Modifying
    @Query("UPDATE SisObraAlvara a SET a.situacaoEnvio = :novaSituacao WHERE a.id IN :ids AND a.situacaoEnvio NOT IN :situacoesExcluidas")
    int updateSituacaoEnvioByIdsAndSituacaoNotIn(
            @Param("ids") List<Long> ids,
            @Param("novaSituacao") SituacaoEnvioSisobra novaSituacao,
            @Param("situacoesExcluidas") List<SituacaoEnvioSisobra> situacoesExcluidas);
}
