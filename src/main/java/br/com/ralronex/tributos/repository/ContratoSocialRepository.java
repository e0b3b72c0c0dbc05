/*
 * JPQL queries for the social contracts of a cadastroMobiliario, which are numbered by a
 * per-registration sequence. Rows are soft-deleted through the excluido flag. A null flag counts
 * as not deleted in the current-contract queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.domain.mobiliario.ContratoSocial;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

public interface ContratoSocialRepository extends CrudRepository<ContratoSocial, Long> {

    /**
     * Counts deleted contracts too, so a soft-deleted sequence is not handed out again. With
     * sequences 1 to 3 it returns 4, and with none it returns 1.
     */
    @Query("select coalesce(max(contratoSocial.sequencia) + 1, 1) from ContratoSocial contratoSocial  where contratoSocial.cadastroMobiliario.id = :cadastroMobiliario ")
    Long findProximaSequencia(@Param("cadastroMobiliario") Long cadastroMobiliario);

    /**
     * For each given registration, returns the non-deleted contract holding that registration's
     * highest non-deleted sequence. Registrations without such a contract yield no row.
     */
    @Query("""
        select cs from ContratoSocial cs
        where cs.cadastroMobiliario.id in :cadastroMobiliarioIds 
        and (cs.excluido = false or cs.excluido is null) 
        and cs.sequencia = (select max(cs2.sequencia) from ContratoSocial cs2 
        where cs2.cadastroMobiliario.id = cs.cadastroMobiliario.id and (cs2.excluido = false or cs2.excluido is null))
        """)
    List<ContratoSocial> findUltimosContratosSociais(@Param("cadastroMobiliarioIds") List<Long> cadastroMobiliarioIds);

    /**
     * With no non-deleted contracts, max is null, the comparison is not true and the else branch
     * gives 'false'. A deleted contract's sequence can only match if it equals the highest
     * non-deleted one.
     */
    @Query("""
        select case when max(contratoSocial.sequencia) = :sequencia
        then 'true' else 'false' end from ContratoSocial contratoSocial
        where contratoSocial.cadastroMobiliario.id = :cadastroMobiliario and (contratoSocial.excluido = false or contratoSocial.excluido is null)
        """)
    Boolean isContratoAtual(@Param("cadastroMobiliario") Long cadastroMobiliario , @Param("sequencia") Long sequencia);

    /**
     * Empty when no contract has the id. A deleted contract is compared against the highest
     * non-deleted sequence of its registration.
     */
    @Query("""
        select case when cs.sequencia = (select max(cs2.sequencia) from ContratoSocial cs2 
        where cs2.cadastroMobiliario.id = cs.cadastroMobiliario.id and (cs2.excluido = false or cs2.excluido is null))
        then 'true' else 'false' end
        from ContratoSocial cs where cs.id = :id
        """)
    Optional<Boolean> isContratoAtualById(@Param("id") Long id);

    /**
     * Soft delete: the row remains, so it still counts in findProximaSequencia. As a JPQL bulk
     * update it bypasses entities already loaded in the persistence context.
     */
    @Modifying
    @Query("update ContratoSocial cs set cs.excluido = true where cs.id = :id")
    void marcarComoExcluido(@Param("id") Long id);
}
