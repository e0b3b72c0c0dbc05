/*
 * Reads monetary-update items by their parent update id, which is held inside the composite key
 * AtualizacaoMonetariaItemId as idreajuste.
 */
package br.com.ralronex.tributos.repository.parcelamento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.parcelamento.AtualizacaoMonetariaItem;
import br.com.ralronex.tributos.domain.parcelamento.AtualizacaoMonetariaItemId;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface AtualizacaoMonetariaItemRepository extends CrudRepository<AtualizacaoMonetariaItem, AtualizacaoMonetariaItemId> {

    /**
     * Filters on the idreajuste component of the embedded id, so every item of one update comes
     * back; an unknown id yields an empty list.
     */
    @Query("select ami from AtualizacaoMonetariaItem ami where ami.id.idreajuste = :idAtualizacaoMonetaria")
    List<AtualizacaoMonetariaItem> findByAtualizacaoMonetariaId(@Param("idAtualizacaoMonetaria") Long idAtualizacaoMonetaria);

    /**
     * Uses the same filter as the list query but only counts; the case expression turns a count of
     * one or more into true and zero into false.
     */
    @Query("select case when count(1) > 0 then true else false end "
            + "from AtualizacaoMonetariaItem ami  where ami.id.idreajuste = :idAtualizacaoMonetaria")
    Boolean existsByAtualizacaoMonetariaId(@Param("idAtualizacaoMonetaria")
                                           Long idAtualizacaoMonetaria);
}
