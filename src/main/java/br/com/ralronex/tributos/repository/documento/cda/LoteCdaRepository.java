/*
 * Data access for LoteCda batches: one JPQL query builds a summary DTO with item count and total
 * amount for a single batch, and two native SQL queries list the distinct IDDEBITOPARCELARECEITA
 * ids in a batch that are blocked. The two native queries share the same join path from batch to
 * item, detail, receita and parcela, and then to the parcela's situation type. They differ only in
 * what counts as blocked. None of the queries change data.
 */
package br.com.ralronex.tributos.repository.documento.cda;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.documento.cda.LoteCda;
import br.com.ralronex.tributos.dto.documento.cda.LoteCdaResumoDTO;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Repository of LoteCda entities keyed by Long, built on the shared CrudRepository base.
 */
public interface LoteCdaRepository extends CrudRepository<LoteCda, Long> {

    /**
     * The LEFT OUTER JOINs keep a batch with no job execution, items or details, and for such a
     * batch the count is 0 and the SUM is null. An item with several details repeats in the joined
     * rows, so the count uses DISTINCT. For example, item A with 2 details and item B with 1 give
     * 3 rows, totalCdas 2, and a valorTotal summed over those 3 rows. A detail where any of the
     * four amounts is null adds null, and SUM skips it. Arguments are passed by position, so their
     * order must match a LoteCdaResumoDTO constructor. An unknown id gives no group, so the result
     * is an empty Optional.
     */
    @Query("SELECT new br.com.ralronex.tributos.dto.documento.cda.LoteCdaResumoDTO( "
            +   "TL.id, "
            +   "TL.dataSimulacao, "
            +   "TL.dataGeracao, "
            +   "TL.usuario, "
            +   "TL.usuarioGeracao, "
            +   "TL.situacao, "
            +   "TL.filtro, "
            +   "TL.dataImpressao, "
            +   "TL.idArquivoImpressao, "
            +   "TL.usuarioImpressao, "
            +   "COUNT(DISTINCT TLI.id) AS totalCdas, "
            +   "SUM(TLID.valor + TLID.valorJuros + TLID.valorMulta + TLID.valorCorrecao) AS valorTotal, "
            +   "TJE.id AS idJobSimulacao, "
            +   "TJE.exitMessage AS mensagemErro"
            + ") "
            + "FROM LoteCda TL "
            + "LEFT OUTER JOIN TL.batchJobExecutionSimulacao TJE "
            + "LEFT OUTER JOIN TL.itens TLI "
            + "LEFT OUTER JOIN TLI.itemDetalhes TLID "
            + "WHERE TL.id = :id "
            + "GROUP BY TL.id, TL.dataGeracao, TL.dataSimulacao, TL.usuario, TL.usuarioGeracao, TL.situacao, TL.filtro, TL.dataImpressao, TL.idArquivoImpressao, TL.usuarioImpressao, TJE.id")
    Optional<LoteCdaResumoDTO> getResumo(@Param("id") Long id);

    /**
     * Returns a receita id when its parcela's situation type is 'B', or when the EXISTS finds the
     * same receita, matched on all eight key columns, in a non-cancelled tribdocumento. The inner
     * joins drop any detail without a matching parcela or situation rows. Ids come back as
     * BigDecimal because the native numeric column is mapped that way. An unknown batch gives an
     * empty list.
     */
    @Query(value = "SELECT DISTINCT TLID.IDDEBITOPARCELARECEITA "
                   + "FROM TRIBLOTECDA TL "
                   + "INNER JOIN TRIBLOTECDAITEM TLI on TL.ID = TLI.IDLOTECDA "
                   + "INNER JOIN TRIBLOTECDAITEMDETALHE TLID on TLI.ID = TLID.IDLOTECDAITEM "
                   + "INNER JOIN TRIBDEBITOPARCELARECEITA TDPR on TLID.IDDEBITOPARCELARECEITA = TDPR.IDDEBITOPARCELARECEITA "
                   + "INNER JOIN TRIBDEBITOPARCELA TDP on TDPR.ENTIDADE = TDP.ENTIDADE "
                   + "AND TDPR.EXERCICIO = TDP.EXERCICIO "
                   + "AND TDPR.TIPOCADASTRO = TDP.TIPOCADASTRO "
                   + "AND TDPR.CADASTROGERAL = TDP.CADASTROGERAL "
                   + "AND TDPR.GUIARECOLHIMENTO = TDP.GUIARECOLHIMENTO "
                   + "AND TDPR.SUBDIVIDA = TDP.SUBDIVIDA "
                   + "AND TDPR.PARCELA = TDP.PARCELA "
                   + "INNER JOIN TRIBSITUACAOPARCELA TSP on TDP.SITUACAODEBITO = TSP.SITUACAOPARCELA "
                   + "INNER JOIN TRIBTIPOSITUACAOPARCELA TTSP on TSP.TIPOSITUACAOPARCELA = TTSP.TIPOSITUACAOPARCELA "
                   + "WHERE TL.ID = :id AND (TTSP.TIPO = 'B' " // ou já vinculado a documento de dívida ativa não cancelado
                   + "  or exists("
                   + "   select 1 from tribdocumentoitemdividaativa tdida "
                   + "            inner join tribdocumento td "
                   + "               on tdida.ENTIDADE = td.ENTIDADE "
                   + "                  and tdida.EXERCICIO = td.EXERCICIO "
                   + "                  and tdida.TIPODOCUMENTO = td.TIPODOCUMENTO "
                   + "                  and tdida.DOCUMENTO = td.DOCUMENTO "
                   + "                 where tdida.entidade = tdpr.entidade "
                   + "                   and tdida.exerciciodebito = tdpr.exercicio "
                   + "                   and tdida.tipocadastro = tdpr.tipocadastro "
                   + "                   and tdida.cadastrogeral = tdpr.cadastrogeral "
                   + "                   and tdida.guiarecolhimento = tdpr.guiarecolhimento"
                   + "                   and tdida.subdivida = tdpr.subdivida "
                   + "                   and tdida.parcela = tdpr.parcela "
                   + "                   and tdida.receita = tdpr.receita "
                   + "                   and td.CANCELADO  = 'N' "
                   + "        ))", nativeQuery = true)
    List<BigDecimal> findDebitoParcelaTributoInvalidoFromLoteCda(@Param("id") Long idLoteCda);

    /**
     * Same joins as the previous query but without the EXISTS, so a receita already on another
     * non-cancelled document is not reported. Only situation type 'B' excludes it here.
     */
    @Query(value = "SELECT DISTINCT TLID.IDDEBITOPARCELARECEITA "
            + "FROM TRIBLOTECDA TL "
            + "INNER JOIN TRIBLOTECDAITEM TLI on TL.ID = TLI.IDLOTECDA "
            + "INNER JOIN TRIBLOTECDAITEMDETALHE TLID on TLI.ID = TLID.IDLOTECDAITEM "
            + "INNER JOIN TRIBDEBITOPARCELARECEITA TDPR on TLID.IDDEBITOPARCELARECEITA = TDPR.IDDEBITOPARCELARECEITA "
            + "INNER JOIN TRIBDEBITOPARCELA TDP on TDPR.ENTIDADE = TDP.ENTIDADE "
            + "AND TDPR.EXERCICIO = TDP.EXERCICIO "
            + "AND TDPR.TIPOCADASTRO = TDP.TIPOCADASTRO "
            + "AND TDPR.CADASTROGERAL = TDP.CADASTROGERAL "
            + "AND TDPR.GUIARECOLHIMENTO = TDP.GUIARECOLHIMENTO "
            + "AND TDPR.SUBDIVIDA = TDP.SUBDIVIDA "
            + "AND TDPR.PARCELA = TDP.PARCELA "
            + "INNER JOIN TRIBSITUACAOPARCELA TSP on TDP.SITUACAODEBITO = TSP.SITUACAOPARCELA "
            + "INNER JOIN TRIBTIPOSITUACAOPARCELA TTSP on TSP.TIPOSITUACAOPARCELA = TTSP.TIPOSITUACAOPARCELA "
            + "WHERE TL.ID = :id AND (TTSP.TIPO = 'B')", nativeQuery = true)
    List<BigDecimal> findDebitoParcelaTributoInvalidoFromLoteCdaPermiteMaisDeUmaCDA(@Param("id") Long idLoteCda);
}
