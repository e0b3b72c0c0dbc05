/*
 * Repository for protest remittance items, each tying a protest to a remittance and a registry
 * office. Items can be read by remittance or by protest, or as the newest item of a protest by
 * descending id. Other queries give the highest sequence in a remittance, test whether a protest
 * sits in a remittance of a given situation, and return office labels for a batch of protests.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessa;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaItem;
import br.com.ralronex.tributos.enums.SituacaoRemessaProtesto;
import br.com.ralronex.tributos.repository.projections.CartorioProtestoRemessaProjection;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ProtestoRemessaItemRepository extends CrudRepository<ProtestoRemessaItem, Long> {

    List<ProtestoRemessaItem> findByProtestoRemessa(ProtestoRemessa protestoRemessa);

    List<ProtestoRemessaItem> findByProtesto(Protesto protesto);

    /**
     * Loads the item with the highest id for the protest, or an empty Optional when there is none;
     * the findTop variant below returns the same row.
     */
    Optional<ProtestoRemessaItem> findFirstByProtestoOrderByIdDesc(Protesto protesto);

    /**
     * max returns null, not zero, when the remittance has no items yet, so callers must handle
     * null before adding one.
     */
    @Query("select max(sequencia) from ProtestoRemessaItem where entidade = :entidade and exercicio = :exercicio and remessa = :remessa")
    Long findLastSequence(Long entidade, Long exercicio, Long remessa);

    Optional<ProtestoRemessaItem> findTopByProtestoOrderByIdDesc(Protesto protesto);

    /**
     * True as soon as one item of the protest belongs to a remittance whose situacaoRemessa equals
     * the given situation.
     */
    @Query("SELECT COUNT(pri) > 0 FROM ProtestoRemessaItem pri WHERE pri.protesto = :protesto AND pri.protestoRemessa.situacaoRemessa = :situacao")
    boolean existsByProtestoAndRemessaSituacao(@Param("protesto") Protesto protesto, @Param("situacao") SituacaoRemessaProtesto situacao);

    /**
     * Grouping by protest id and office description yields one row per distinct description of
     * each protest. A description of '0' or null is shown as 'Não cadastrado'. For example, two
     * items of one protest at the same office collapse into one row.
     */
    @Query(
            "SELECT " +
                    "pri.protesto.id AS protestoId, " +
                    "CASE " +
                    "WHEN pri.cartorio.descricao = '0' OR pri.cartorio.descricao IS NULL " +
                    "THEN 'Não cadastrado' " +
                    "ELSE pri.cartorio.descricao " + // Se tiver, exibe a descrição normalmente
                    "END AS cartorioDescricao " +
                    "FROM ProtestoRemessaItem pri " +
                    "WHERE pri.protesto IN :protestos " +
                    "GROUP BY pri.protesto.id, pri.cartorio.descricao"
    )
    List<CartorioProtestoRemessaProjection> findListCartorioByProtestoIn(@Param("protestos") List<Protesto> protestos);
}
