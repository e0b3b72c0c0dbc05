/*
 * Spring Data repository for LoteCdaItem keyed by Long. Its JPQL queries read an item's lote
 * situação and find items by lote together with debito or cadastro. They also compute the next
 * item sequence in a lote and list the documents held by lotes.
 */
package br.com.ralronex.tributos.repository.documento.cda;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItem;
import br.com.ralronex.tributos.domain.documento.cda.SituacaoLoteCda;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface LoteCdaItemRepository extends CrudRepository<LoteCdaItem, Long> {

    /**
     * Navigates from the item to its lote and selects only that lote's situacao.
     */
    @Query(" select lci.lote.situacao from LoteCdaItem lci where lci.id = :id")
    SituacaoLoteCda getSituacaoLote(@Param("id") Long idLoteCdaItem);

    /**
     * Joins item, detalhes, parcelaTributo, debitoParcela and debito to return the lote's item
     * that holds a detail of debito idDebito, as a single result.
     */
    @Query("select lci from LoteCdaItem lci inner join lci.itemDetalhes lcid inner join lcid.parcelaTributo dpt inner join dpt.debitoParcela dp inner join dp.debito d where lci.lote.id = :idLote and d.id = :idDebito")
    LoteCdaItem findByIdLoteAndIdDebito(@Param("idLote") Long idLote,
                                        @Param("idDebito") Long idDebito);

    @Query("select lci from LoteCdaItem lci where lci.lote.id = :idLote and lci.cadastroGeral.id = :idCadastroGeral")
    LoteCdaItem findByIdLoteAndIdCadastroGeral(@Param("idLote") Long idLote,
                                               @Param("idCadastroGeral") Long idCadastroGeral);

    /**
     * Highest sequencia in the lote plus one. COALESCE turns the null MAX of an empty lote into 0,
     * so the first item gets 1, and sequences 1, 2 and 5 give 6.
     */
    @Query("SELECT COALESCE(MAX(sequencia),0) + 1 FROM LoteCdaItem item WHERE item.lote.id = :idLote ")
    Long getNextItemSequenceByLoteId(Long idLote);

    @Query("SELECT DISTINCT li.documento FROM LoteCdaItem li WHERE li.lote.id = :idLote AND li.documento IS NOT NULL")
    List<Documento> findDocumentosByLoteId(@Param("idLote") Long idLote);

    /**
     * Distinct ids of documents in any listed lote that are not cancelled and have no signed-file
     * URL. Null counts as not cancelled, and a null or empty URL counts as unsigned.
     */
    @Query("SELECT DISTINCT li.documento.id FROM LoteCdaItem li\n" +
            "     WHERE li.lote.id IN :idsLote\n" +
            "       AND li.documento IS NOT NULL\n" +
            "       AND (li.documento.cancelado IS NULL OR li.documento.cancelado = FALSE)\n" +
            "       AND (li.documento.urlArquivoAssinado IS NULL OR li.documento.urlArquivoAssinado = '')\n")
    List<Long> findIdsDocumentosNaoAssinadosByLoteIds(@Param("idsLote") List<Long> idsLote);

    /**
     * Lote ids containing the document, highest first; with no DISTINCT, a lote repeats once for
     * each of its items that holds the document.
     */
    @Query("SELECT li.lote.id FROM LoteCdaItem li WHERE li.documento.id = :idDocumento ORDER BY li.lote.id DESC")
    List<Long> findIdLoteByDocumentoId(@Param("idDocumento") Long idDocumento);

    /**
     * Derived query that returns every item referencing the given Documento, or an empty list.
     */
    List<LoteCdaItem> findByDocumento(Documento documento);
}
