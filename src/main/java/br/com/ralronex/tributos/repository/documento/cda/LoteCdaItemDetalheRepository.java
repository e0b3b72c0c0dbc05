/*
 * CRUD repository for LoteCdaItemDetalhe keyed by Long. Its JPQL queries select item details
 * through their lote item and parcelaTributo.
 */
package br.com.ralronex.tributos.repository.documento.cda;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItemDetalhe;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface LoteCdaItemDetalheRepository extends CrudRepository<LoteCdaItemDetalhe, Long> {

    /**
     * Keeps the details of one lote item whose parcelaTributo's debitoParcela composite id matches
     * all five parts. A null argument compared with = matches no row.
     */
    @Query(" Select lcid " +
            " from LoteCdaItemDetalhe lcid " +
            " inner join lcid.parcelaTributo pt " +
            " where lcid.loteItem.id = :idLoteItem and " +
            "   pt.debitoParcela.id.entidade = :entidade and " +
            "   pt.debitoParcela.id.exercicio = :exercicio and " +
            "   pt.debitoParcela.id.divida = :divida and " +
            "   pt.debitoParcela.id.subDivida = :subDivida and " +
            "   pt.debitoParcela.id.parcela = :parcela ")
    List<LoteCdaItemDetalhe> findAllByParcelaAndIdItem(@Param("idLoteItem") Long idItemLoteCDA,
                                                       @Param("entidade") Long entidade,
                                                       @Param("exercicio") Long exercicio,
                                                       @Param("divida") Long divida,
                                                       @Param("subDivida") Long subDivida,
                                                       @Param("parcela") Long parcela);

    /**
     * Returns every detail of one lote item through an inner join to loteItem; an unknown id gives
     * an empty list.
     */
    @Query("select lcid from LoteCdaItemDetalhe lcid join lcid.loteItem lcdai where lcdai.id = :idLoteCdaItem")
    List<LoteCdaItemDetalhe> findAllByLoteCdaItem(@Param("idLoteCdaItem") Long idLoteCdaItem);

    /**
     * Unlike the query above, this one matches fields held directly on parcelaTributo, plus
     * tributo as text, and limits results to lote items of document idDocumento. The single-entity
     * return gives null when nothing matches and raises IncorrectResultSizeDataAccessException
     * when several rows match.
     */
    @Query("select lcid from LoteCdaItemDetalhe lcid join lcid.parcelaTributo pt join lcid.loteItem li where pt.entidade = :entidade and pt.exercicio = :exercicioDebito and pt.tipoCadastro = :tipoCadastro and pt.cadastroGeral = :cadastroGeral and pt.divida = :divida and pt.subDivida = :subDivida and pt.parcela = :parcela and pt.tributo = :tributo and li.documento.id = :idDocumento")
    LoteCdaItemDetalhe findByDocumentoItemDividaAtiva(@Param("entidade") Long identidade,
                                                      @Param("exercicioDebito") Long exercicioDebito,
                                                      @Param("tipoCadastro") Long tipoCadastro,
                                                      @Param("cadastroGeral") Long cadastroGeral,
                                                      @Param("divida") Long divida,
                                                      @Param("subDivida") Long subDivida,
                                                      @Param("parcela") Long parcela,
                                                      @Param("tributo") String tributo,
                                                      @Param("idDocumento") Long idDocumento);
}
