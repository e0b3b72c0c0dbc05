/*
 * Spring Data repository for certified active-debt document items. It looks them up by debt parcel
 * key, by document, by the documents shared with given debts, or by book entry, and it sums their
 * amounts. JPQL methods work on the mapped entity and its composite id. Native methods join the
 * underlying tables directly: they delete petition item links and test whether an uncancelled
 * document of a given type already covers a book's parcel or debt. The custom fragment adds
 * further methods that this interface exposes alongside the generated ones.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtivaId;
import br.com.ralronex.tributos.repository.documento.cda.DocumentoItemDividaAtivaRepositoryCustom;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Combines the project's CrudRepository, keyed by the composite DocumentoItemDividaAtivaId, with a
 * hand-written custom fragment, so callers get generated queries and the fragment's methods
 * through one bean.
 */
public interface DocumentoItemDividaAtivaRepository
        extends CrudRepository<DocumentoItemDividaAtiva, DocumentoItemDividaAtivaId>, DocumentoItemDividaAtivaRepositoryCustom {

    /**
     * Matches on the entity's own debt columns plus the entidade part of the id, so every item of
     * any document that references this exact debt parcel is returned. This includes items of
     * cancelled documents, because no document state is checked. An empty list means no document
     * lists the parcel.
     */
    @Query("select cda " +
            "from DocumentoItemDividaAtiva cda " +
            " where cda.id.entidade = :entidade " +
            " and cda.exercicioDebito = :exercicio " +
            " and cda.tipoCadastro = :tipoCadastro " +
            " and cda.cadastroGeral = :cadastroGeral " +
            " and cda.codigoDivida = :divida " +
            " and cda.subDivida = :subDivida " +
            " and cda.parcela = :parcela ")
    List<DocumentoItemDividaAtiva> findByDebitoParcela(@Param("entidade") Long entidade,
                                                       @Param("exercicio") Long exercicio,
                                                       @Param("tipoCadastro") Long tipoCadastro,
                                                       @Param("cadastroGeral") Long cadastroGeral,
                                                       @Param("divida") Long divida,
                                                       @Param("subDivida") Long subDivida,
                                                       @Param("parcela") Long parcela);


    /**
     * Same filter as findByDebitoParcela, but it projects only the composite id. Callers that just
     * need keys, for example to delete related rows, avoid loading full entities and their
     * associations.
     */
    @Query("select cda.id " +
            "from DocumentoItemDividaAtiva cda " +
            " where cda.id.entidade = :entidade " +
            " and cda.exercicioDebito = :exercicio " +
            " and cda.tipoCadastro = :tipoCadastro " +
            " and cda.cadastroGeral = :cadastroGeral " +
            " and cda.codigoDivida = :divida " +
            " and cda.subDivida = :subDivida " +
            " and cda.parcela = :parcela ")
    List<DocumentoItemDividaAtivaId> findCDAIdByCdaDebitoParcela(@Param("entidade") Long entidade,
                                                       @Param("exercicio") Long exercicio,
                                                       @Param("tipoCadastro") Long tipoCadastro,
                                                       @Param("cadastroGeral") Long cadastroGeral,
                                                       @Param("divida") Long divida,
                                                       @Param("subDivida") Long subDivida,
                                                       @Param("parcela") Long parcela);

    @Modifying
    @Query(value = "delete from tribdocumentoitempeticao " +
            " where entidade = :entidade " +
            "   and exerciciocertidao = :exercicio " +
            "   and tipodocumentocertidao = :tipoDocumento " +
            "   and documentocertidao = :documento " +
            "   and sequenciacertidao = :sequencia", nativeQuery = true)
    void deleteDocumentoItemPeticaoByDocumentoItemDividaAtivaId(@Param("entidade") Long entidade,
                                                                @Param("exercicio") Long exercicio,
                                                                @Param("tipoDocumento") Long tipoDocumento,
                                                                @Param("documento") Long documento,
                                                                @Param("sequencia") Long sequencia);

    /**
     * Navigates the documento association and filters on its id, returning all items of one
     * document, or an empty list if it has none.
     */
    @Query("select cda " +
            "from DocumentoItemDividaAtiva cda " +
            " where cda.documento.id = :idDocumento ")
    List<DocumentoItemDividaAtiva> findByDocumentoId(@Param("idDocumento") Long idDocumento);

    /**
     * Two-step lookup: the subquery collects every document containing an item for any of the
     * given debt ids, then the outer query returns all items of those documents. For example, debt
     * 5 in document D, whose items cover debts 5 and 8, returns both items. This widens a
     * selection to whole documents.
     */
    @Query("SELECT item FROM DocumentoItemDividaAtiva item " +
            "WHERE item.documento IN (" +
            "    SELECT di.documento FROM DocumentoItemDividaAtiva di " +
            "    WHERE di.debito.id IN :idsDebito" +
            ")")
    List<DocumentoItemDividaAtiva> findAllItemsInSameDocumentsAsDebitos(@Param("idsDebito") List<Long> idsDebito);


    /**
     * Native existence test that evaluates to true when at least one row survives the join chain.
     * The chain starts at the book parcel-revenue entry identified by entidade, exercicio, livro
     * and sequencia and restricted to idDebitoParcelaReceita. It then goes to its debt parcel
     * revenue, to a certificate item in the same book whose debt key columns match, and finally to
     * that item's document of the requested type whose cancelado column is 'N'.
     */
    @Query(value = "select count(1) >= 1 from triblivroparcelareceita tlpr " +
            "               join tribdebitoparcelareceita tdpr on tdpr.iddebitoparcelareceita = tlpr.iddebitoparcelareceita " +
            "               join tribdocumentoitemdividaativa cda on cda.exerciciolivro = tlpr.exercicio " +
            "                                                    and cda.livro = tlpr.livro " +
            "                                                    and cda.entidade = tlpr.entidade " +
            "                                                    and cda.exerciciodebito = tdpr.exercicio " +
            "                                                    and cda.tipocadastro = tdpr.tipocadastro " +
            "                                                    and cda.cadastrogeral = tdpr.cadastrogeral " +
            "                                                    and cda.guiarecolhimento = tdpr.guiarecolhimento " +
            "                                                    and cda.subdivida = tdpr.subdivida " +
            "                                                    and cda.receita = tdpr.receita " +
            "                                                    and cda.parcela = tdpr.parcela " +
            "               join tribdocumento td on td.entidade = cda.entidade " +
            "                                    and td.tipocadastro = cda.tipocadastro " +
            "                                    and td.cadastrogeral = cda.cadastrogeral " +
            "                                    and td.documento = cda.documento " +
            "                                    and td.tipodocumento = :tipoDocumento" +
            " where tlpr.entidade = :entidade" +
            " and tlpr.exercicio = :exercicio" +
            " and tlpr.livro = :livro" +
            " and tlpr.sequencia = :sequencia" +
            " and tlpr.iddebitoparcelareceita = :idDebitoParcelaReceita" +
            " and td.cancelado = 'N' ",
            nativeQuery = true)
    Boolean findDocumentoByLivro(@Param("entidade") Long entidade,
                                 @Param("exercicio") Long exercicio,
                                 @Param("livro") Long livro,
                                 @Param("sequencia") Long sequencia,
                                 @Param("idDebitoParcelaReceita") Long idDebitoParcelaReceita,
                                 @Param("tipoDocumento") Long tipoDocumento);

    /**
     * Native existence test like findDocumentoByLivro, but driven by the whole debt rather than
     * one book entry. It starts from tribdebito filtered by iddebito and subdivida, expands to all
     * its parcels and parcel revenues, and looks for any certificate item in the given book
     * (entidade, exerciciolivro, livro). That item must belong to an uncancelled document of the
     * given type. One match on any parcel makes the result true.
     */
    @Query(value = "select count(1) >= 1 from  tribdebito td " +
            "                        join tribdebitoparcela tdp on td.entidade = tdp.entidade and td.exercicio = tdp.exercicio and td.tipocadastro = tdp.tipocadastro and td.cadastrogeral = tdp.cadastrogeral and td.guiarecolhimento = tdp.guiarecolhimento and td.subdivida = tdp.subdivida " +
            "                        join tribdebitoparcelareceita tdpr on tdp.entidade = tdpr.entidade and tdp.exercicio = tdpr.exercicio and tdp.tipocadastro = tdpr.tipocadastro and tdp.cadastrogeral = tdpr.cadastrogeral and tdp.guiarecolhimento = tdpr.guiarecolhimento and tdp.subdivida = tdpr.subdivida and tdp.parcela = tdpr.parcela " +
            "                        join tribdocumentoitemdividaativa cda on  cda.exerciciodebito = tdpr.exercicio " +
            "                                                             and cda.tipocadastro = tdpr.tipocadastro " +
            "                                                             and cda.cadastrogeral = tdpr.cadastrogeral " +
            "                                                             and cda.guiarecolhimento = tdpr.guiarecolhimento " +
            "                                                             and cda.subdivida = tdpr.subdivida " +
            "                                                             and cda.receita = tdpr.receita " +
            "                                                             and cda.parcela = tdpr.parcela " +
            "                        join tribdocumento tdc on tdc.entidade = cda.entidade " +
            "                                             and tdc.tipocadastro = cda.tipocadastro " +
            "                                             and tdc.cadastrogeral = cda.cadastrogeral " +
            "                                             and tdc.documento = cda.documento " +
            "                                             and tdc.tipodocumento = :tipoDocumento" +
            "          where cda.entidade = :entidade" +
            "          and cda.exerciciolivro = :exercicio" +
            "          and cda.livro = :livro" +
            "          and td.iddebito = :idDebito" +
            "          and td.subdivida = :subDivida" +
            "          and tdc.cancelado = 'N' ",
            nativeQuery = true)
    Boolean findDocumentoByLivroEnglobado(@Param("entidade") Long entidade,
                                          @Param("exercicio") Long exercicio,
                                          @Param("livro") Long livro,
                                          @Param("idDebito") Long idDebito,
                                          @Param("tipoDocumento") Long tipoDocumento,
                                          @Param("subDivida") Long subDivida
                                          );

    /**
     * Adds the summed principal, interest, fine and correction of all items of one document,
     * matched by three parts of the item id. Each SUM is wrapped in COALESCE, so a document
     * without items yields 0 instead of null. For example, items (100, 10, 5, 0) and (50, 0, 0, 2)
     * total 167.
     */
    @Query("SELECT COALESCE(SUM(t.valor), 0) + " +
            "       COALESCE(SUM(t.valorJuros), 0) + " +
            "       COALESCE(SUM(t.valorMulta), 0) + " +
            "       COALESCE(SUM(t.valorCorrecao), 0) " +
            "FROM DocumentoItemDividaAtiva t " +
            "WHERE t.id.documento = :documento " +
            "  AND t.id.exercicio = :exercicio " +
            "  AND t.id.tipoDocumento = :tipoDocumento")
    BigDecimal findValorTotalPorCda(@Param("documento") Long documento,
                                    @Param("exercicio") Long exercicio,
                                    @Param("tipoDocumento") Long tipoDocumento);

    /**
     * Bulk variant of findByDocumentoId: returns items from every listed document in a single
     * query, with no defined order.
     */
    @Query("select item from DocumentoItemDividaAtiva item where item.documento.id in :idsDocumento")
    List<DocumentoItemDividaAtiva> findByDocumentosIds(@Param("idsDocumento") List<Long> idsDocumento);

    /**
     * Counts the items that findByDocumentosIds would return, without loading them. 0 means none
     * of the listed documents has items.
     */
    @Query("select count(item) from DocumentoItemDividaAtiva item where item.documento.id in :idsDocumento")
    long countByDocumentosIds(@Param("idsDocumento") List<Long> idsDocumento);
}
