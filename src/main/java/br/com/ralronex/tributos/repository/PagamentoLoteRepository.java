/*
 * Reads PagamentoLote batches, which are keyed by the composite PagamentoLoteId, for import,
 * accounting integration and duplicate checks. Derived and JPQL queries filter batches by file
 * hash, by entity, fiscal year and movement days, or by integration state and amounts. One query
 * returns DTOs built from each batch. A native SQL query works on the payment rows of given lots
 * and reports file sequences used by more than one payment. The methods share no state, and none
 * needs to be called before another. The open-batch lookup returns Optional, so a date with no
 * ABERTO batch yields empty, not null.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoIntegracaoContabil;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteIntegracaoDTO;
import br.com.ralronex.tributos.projection.PagamentoLoteMesmaSequenciaProjection;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Gets save, find and delete from CrudRepository with PagamentoLoteId as key, so every id-based
 * call needs the full composite id.
 */
@Repository
public interface PagamentoLoteRepository extends CrudRepository<PagamentoLote, PagamentoLoteId> {
  /**
   * Matches the hash exactly and returns a list, so every batch imported from the same file comes
   * back, or an empty list when none did.
   */
  List<PagamentoLote> findByArquivoHash(String arquivoHash);

  /**
   * Filters on the entidade and exercicio parts of the embedded id. The Java parameter periodo
   * binds to :dias. A batch is returned when its dataMovimento equals any listed day, so a list of
   * two days returns the batches of both.
   */
  @Query("select p from PagamentoLote p "
      + " where p.id.entidade = :entidade and "
      + "       p.id.exercicio = :exercicio and "
      + "       p.dataMovimento in (:dias)")
  List<PagamentoLote> findByDataMovimentacao(@Param(value = "entidade") Long entidade,
                                             @Param(value = "exercicio") Long exercicio,
                                             @Param(value = "dias") List<LocalDate> periodo);

  /**
   * A batch is kept only when none of its LoteIntegracaoContabil rows has a situation other than
   * the one passed. So a batch with no integration rows qualifies, and so does one whose rows all
   * equal the given situation. A batch with even one row in another state is excluded. It must
   * also move on the given date, have a bank account with integraArrecadacao true, and have at
   * least one payment with valorPago > 0 or a credit with valorLancado > 0.
   */
  @Query("select pagamentoLote from PagamentoLote pagamentoLote " +
      "where not exists ( select 1 " +
      "                   from LoteIntegracaoContabil loteIntegracaoContabil " +
      "                   where loteIntegracaoContabil.pagamentoLote = pagamentoLote " +
      "                       and loteIntegracaoContabil.situacaoIntegracaoContabil <> :situacao) " +
      "and pagamentoLote.dataMovimento = :data " +
      "and pagamentoLote.contaBancaria.integraArrecadacao = true " +
      "and (exists ( select 1 from Pagamento pagamento where " +
      "               pagamento.lote = pagamentoLote " +
      "               and pagamento.valorPago > 0 ) " +
      "      or exists (select 1 from CreditoContribuinte  credito where " +
      "              credito.lote = pagamentoLote " +
      "               and credito.valorLancado > 0  ) " +
      "   ) ")
  List<PagamentoLote> findAllNotIntegradoByDataMovimentoAndSituacao(@Param("data") LocalDate data, @Param("situacao") SituacaoIntegracaoContabil situacaoNaoContabilizado);

  /**
   * Builds each DTO from its PagamentoLote through a constructor expression. Unlike
   * findByDataMovimentacao it does not filter by exercicio, so batches of any year dated on the
   * listed days are included.
   */
  @Query("select new br.com.ralronex.tributos.dto.pagamento.PagamentoLoteIntegracaoDTO(pagamentoLote) from PagamentoLote pagamentoLote "
      + " where pagamentoLote.id.entidade = :entidade and "
      + "       pagamentoLote.dataMovimento in (:dias)")
  List<PagamentoLoteIntegracaoDTO> findPagamentoLoteToPagamentoLoteIntegracaoDTO(@Param(value = "entidade") Long entidade,
                                                                                  @Param(value = "dias") List<LocalDate> periodo);

  /**
   * Native query on tribpagamento. Rows with a null sequenciaarquivo, or with a link row in
   * tribvinculocreditopagamento, are dropped before grouping. Groups are keyed by entity, batch
   * year, batch and file sequence, and only groups with count > 1 are kept. string_agg joins
   * "pagamento/exerciciopagamento" pairs with commas, ordered by year then number. For example,
   * payments 7 and 3 of one year sharing a sequence give "3/Y,7/Y".
   */
  @Query(value = "select p.entidade,\n" +
          "       p.exerciciolote,\n" +
          "       p.lote,\n" +
          "       p.sequenciaarquivo,\n" +
          "       string_agg(p.pagamento||'/'||p.exerciciopagamento, ',' order by p.exerciciopagamento, p.pagamento) pagamentos\n" +
          "from tribpagamento p\n" +
          "where p.entidade = :entidade\n" +
          "and p.exerciciolote = :exercicioLote\n" +
          "and p.lote in (:lotes)\n" +
          "and p.sequenciaarquivo is not null\n" +
          "and not exists (select 1 from tribvinculocreditopagamento tvcp\n" +
          "              where tvcp.entidade = p.entidade\n" +
          "              and tvcp.exerciciopagamento = p.exerciciopagamento\n" +
          "              and tvcp.pagamento = p.pagamento)\n" +
          "group by p.entidade, p.exerciciolote, p.lote, p.sequenciaarquivo\n" +
          "having count(*) > 1", nativeQuery = true)
  List<PagamentoLoteMesmaSequenciaProjection> findPagamentosNaMesmaSequenciaDosLotes(
          @Param("entidade") Long entidade,
          @Param("exercicioLote") Long exercicioLote,
          @Param("lotes") List<Long> lotes
  );
  
  /**
   * Busca pagamento lote existente para o convênio e data de referência.
   * Caso seja encontrado um lote finalizado, ele será ignorado.
   *
   * @param convenioFiltrar Convênio
   * @param dataReferencia Data de Referência
   */
  @Query("select pl from PagamentoLote pl where pl.convenio = :convenio and pl.dataMovimento = :dataReferencia and pl.situacao = br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote.ABERTO")
  Optional<PagamentoLote> findAbertoByConvenioAndData(@Param("convenio") Convenio convenioFiltrar, @Param("dataReferencia") LocalDate dataReferencia);
}
