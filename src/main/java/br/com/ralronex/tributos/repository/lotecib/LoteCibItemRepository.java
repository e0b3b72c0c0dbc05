/*
 * Queries LoteCibItem rows that belong to one lote. It computes the sequence number to give a new
 * item and lists a lote's items whose situacao is in a given set, either as a Page or as a full
 * List. All three methods filter on the lote association's id, so they act within a single lote.
 */
package br.com.ralronex.tributos.repository.lotecib;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.lotecib.LoteCibItem;
import br.com.ralronex.tributos.enums.lotecib.SituacaoItemLoteCib;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

public interface LoteCibItemRepository extends CrudRepository<LoteCibItem, Long> {

    /**
     * MAX over an empty set is NULL, so COALESCE turns it into 0 and the first item of a lote gets
     * 1. For example, if the existing sequences are 1, 2 and 7, the result is 8, not 4, because
     * gaps are not reused.
     */
    @Query("SELECT COALESCE(MAX(item.sequencia),0) + 1 "
            + "FROM LoteCibItem item "
            + "WHERE item.lote.id = :idLote")
    Long getNextItemSequenceByLoteId(Long idLote);

    /**
     * The paged variant runs an extra count query to fill the Page totals, and sorting comes from
     * the Pageable.
     */
    Page<LoteCibItem> findByLoteIdAndSituacaoIn(Long idLote,
                                               List<SituacaoItemLoteCib> situacoes,
                                               Pageable pageable);

    /**
     * Unpaged overload with the same filter; it loads every matching item at once.
     */
    List<LoteCibItem> findByLoteIdAndSituacaoIn(Long idLote,
                                               List<SituacaoItemLoteCib> situacoes);
}
