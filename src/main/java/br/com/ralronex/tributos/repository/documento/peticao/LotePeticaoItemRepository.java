/*
 * Data access for LotePeticaoItem entities: lists a batch's usable items and looks up an item by
 * its Documento.
 */
package br.com.ralronex.tributos.repository.documento.peticao;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticaoItem;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface LotePeticaoItemRepository extends CrudRepository<LotePeticaoItem, Long> {

    /**
     * An item is kept when at least one of its details points to a document that no non-cancelled
     * Documento lists in certidoesDividaAtivaPeticao. Items with no details, or with details
     * without a document, are dropped by the inner joins.
     */
    @Query("SELECT LPI from LotePeticaoItem  LPI " +
            "  inner join LPI.detalhes LPID " +
            "   inner join LPID.documento cda " +
            "  where LPI.lote.id = :idLote and not exists( select 1 from Documento doc " +
            "                      inner join doc.certidoesDividaAtivaPeticao cdap " +
            "                       where cdap.id = cda.id and doc.cancelado = false " +
            "                      ) ")
    List<LotePeticaoItem> getItensValidos(@Param("idLote") Long idLote);

    /**
     * Query method resolved from its name. It gives an empty Optional when no item matches the
     * given Documento.
     */
    Optional<LotePeticaoItem> findByDocumento(Documento documento);
}
