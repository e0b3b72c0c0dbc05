/*
 * Spring Data repository that reads and updates IntegracaoPatrimonial records and their items, and
 * also exposes the methods of IntegracaoPatrimonialCustomRepository. It has three query styles: a
 * derived lookup by entity and movement date, a JPQL aggregate that builds one DTO per movement
 * type, and a native SQL update on the item table. The update clears the persistence context, so a
 * caller holding IntegracaoPatrimonial instances from before the call must reload them to see the
 * new entidadebaixa values.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.integracaocontabil.IntegracaoPatrimonial;
import br.com.ralronex.tributos.domain.integracaocontabil.IntegracaoPatrimonialPorTipoMovimentoDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * The native update touches only the items whose idintegracaopatrimonial equals the given id, and
 * for each one computes entidadebaixa with a scalar subquery. That subquery joins the item's
 * tribdebitoparcelareceita row, then optionally joins the guide's payment form with formapagamento
 * 2 in the movement's year, its bloqueto model, and the convenio of the same entity. When no
 * convenio is found along that chain, the CASE writes 1. When the inner join to
 * tribdebitoparcelareceita finds no row, the subquery returns nothing and the column is set to
 * NULL.
 */
@Repository
public interface IntegracaoPatrimonialRepository
        extends CrudRepository<IntegracaoPatrimonial, Long>, IntegracaoPatrimonialCustomRepository {

    /**
     * Returns null when no movement exists for that entity and date, and throws when more than one
     * does.
     */
    IntegracaoPatrimonial findByEntidadeAndDataMovimento(Long entidade, LocalDate dataMovimento);

    /**
     * Returns one row per movement type of the given integration. It is empty when the integration
     * has no items, because of the inner join.
     */
    @Query("select new br.com.ralronex.tributos.domain.integracaocontabil.IntegracaoPatrimonialPorTipoMovimentoDTO(i.id, ii.tipoMovimento, sum(ii.valor))"
            + " from IntegracaoPatrimonial i inner join i.itens ii where i.id = :id group by ii.tipoMovimento, i.id")
    List<IntegracaoPatrimonialPorTipoMovimentoDTO> findTotaisPorTipoMovimentoAndId(@Param("id") Long id);

    /**
     * Pending changes are flushed before the update and the persistence context is cleared after
     * it, so entities already loaded do not keep the old entidadebaixa.
     */
    @Modifying(clearAutomatically = true, flushAutomatically = true)
    @Query(
            value = "UPDATE itemintegracaopatrimonial " +
                    "SET entidadebaixa = (" +
                    "    SELECT CASE " +
                    "        WHEN tc.entidaderegistro IS NULL THEN 1" +
                    "        ELSE tc.entidaderegistro" +
                    "    END" +
                    "    FROM integracaopatrimonial i" +
                    "        INNER JOIN tribdebitoparcelareceita tb " +
                    "            ON tb.iddebitoparcelareceita = itemintegracaopatrimonial.iddebitoparcelareceita" +
                    "        LEFT OUTER JOIN tribguiarecolhimentoformapag guiaforma " +
                    "            ON guiaforma.guiarecolhimento = tb.guiarecolhimento" +
                    "            AND guiaforma.entidade = tb.entidade" +
                    "            AND guiaforma.exercicio = EXTRACT(YEAR FROM i.datamovimento)" +
                    "            AND guiaforma.formapagamento = 2" +
                    "        LEFT OUTER JOIN tribmodelobloqueto modt " +
                    "            ON modt.modelobloqueto = guiaforma.modelobloqueto" +
                    "        LEFT OUTER JOIN tribconvenio tc " +
                    "            ON tc.convenio = modt.convenio" +
                    "            AND tc.entidade = i.entidade" +
                    "    WHERE itemintegracaopatrimonial.idintegracaopatrimonial = i.id" +
                    "        AND i.id = :idIntegracaoPatrimonial" +
                    ") " +
                    "WHERE idintegracaopatrimonial IN (" +
                    "    SELECT it.idintegracaopatrimonial" +
                    "    FROM integracaopatrimonial i" +
                    "        INNER JOIN itemintegracaopatrimonial it" +
                    "            ON it.idintegracaopatrimonial = i.id" +
                    "    WHERE i.id = :idIntegracaoPatrimonial" +
                    ")",
            nativeQuery = true
    )
    void updateItensPatrimonialPorEntidade(@Param("idIntegracaoPatrimonial") Long idIntegracaoPatrimonial);

}
