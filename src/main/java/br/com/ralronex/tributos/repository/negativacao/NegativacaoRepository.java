/*
 * Repository for Negativacao entities. It loads one negativacao with the related data needed for
 * integration, and counts negativacoes of a lot by situation with native SQL.
 */
package br.com.ralronex.tributos.repository.negativacao;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.negativacao.Negativacao;

import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface NegativacaoRepository extends CrudRepository<Negativacao, Long> {

    /**
     * JOIN FETCH loads the person, the agreement and the agreement parameters in the same query.
     * Because these are inner joins, a negativacao missing any of them, including an agreement
     * with no parameters, comes back as an empty Optional.
     */
    @Query("SELECT n "
            + "FROM Negativacao n "
            + "JOIN FETCH n.pessoa "
            + "JOIN FETCH n.convenioNegativacao conv "
            + "JOIN FETCH conv.parametros "
            + "WHERE n.id = :id")
    Optional<Negativacao> findByIdForIntegracao(@Param("id") Long id);

    /**
     * The count runs per lot-item link row, so a negativacao linked to the lot twice is counted
     * twice.
     */
    @Query(value = "select count(tn.id) from triblotenegativacaoitem tlni "
                    + "join tribnegativacao tn on tn.id = tlni.negativacao "
                    + "where tlni.lote = :idLote and tn.situacao = :situacao", nativeQuery = true)
    long countByLoteAndSituacao(@Param("idLote") Long lote, @Param("situacao") String situacao);
}
