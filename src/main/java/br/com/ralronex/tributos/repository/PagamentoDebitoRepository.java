/*
 * Reads payment-to-debit rows. Each row is reached from a payment through its boleto payment. The
 * queries return the rows of one payment, the rows of one tax parcel, a count of tax parcels still
 * holding a paid balance, and per-debit payment totals for integration DTOs.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoDebitoId;
import br.com.ralronex.tributos.dto.integracaobranef.PagamentoDebitoAgregadoBranefDTO;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface PagamentoDebitoRepository extends CrudRepository<PagamentoDebito, PagamentoDebitoId> {

    /**
     * Ordering by each part of the debit-parcel key and then by tax keeps all taxes of one parcel
     * together, in a repeatable order.
     */
    @Query(" select pagamentosDebito  from Pagamento pagamentos " +
            "join pagamentos.pagamentoBoleto pagamentoBoleto  " +
            "join pagamentoBoleto.pagamentosDebito pagamentosDebito  " +
            "join pagamentosDebito.id.debitoParcelaTributo tributo  " +
            "where pagamentos.id.entidade = :entidade  " +
            "and pagamentos.id.exercicioPagamento = :exercicioPagamento  " +
            "and pagamentos.id.pagamento = :pagamento  " +
            "order by tributo.debitoParcela.id.entidade,  " +
            "tributo.debitoParcela.id.tipoCadastro,  " +
            "tributo.debitoParcela.id.cadastroGeral,  " +
            "tributo.debitoParcela.id.exercicio,  " +
            "tributo.debitoParcela.id.divida,  " +
            "tributo.debitoParcela.id.subDivida,  " +
            "tributo.debitoParcela.id.parcela,  " +
            "tributo.tributo ")
    List<PagamentoDebito> findPagamentoDebito(@Param("entidade") Long entidade, @Param("exercicioPagamento") Long exercicioPagamento, @Param("pagamento") Long pagamento);


    List<PagamentoDebito> findByIdDebitoParcelaTributo(DebitoParcelaTributo debitoParcelaTributo);

    /**
     * A tax parcel counts once when its paid amount exceeds returned plus adjustment plus
     * negotiated payment, with nulls as zero. For example, 100 paid against 30 returned and 70
     * negotiated is not counted, since 100 is not above 100.
     */
    @Query("SELECT COUNT(DISTINCT pd.id.debitoParcelaTributo) " +
            "FROM PagamentoDebito pd " +
            "WHERE pd.id.debitoParcelaTributo.debitoParcela.idDebitoParcela = :idDebitoParcela " +
            "AND pd.valorPago > (COALESCE(pd.valorDevolvido, 0) + COALESCE(pd.valorAcerto, 0) + COALESCE(pd.valorPgtoNegociado, 0))")
    Long countDebitosTributoComSaldo(@Param("idDebitoParcela") Long idDebitoParcela);

    /**
     * Sums are split by debit, boleto payment, situation and payment date, so one debit can yield
     * several rows, one per payment, ordered by date. The paid total also adds the overpaid
     * amount, and nulls count as zero.
     */
    @Query("select new br.com.ralronex.tributos.dto.integracaobranef.PagamentoDebitoAgregadoBranefDTO(" +
            "pd.id.debitoParcelaTributo.debitoParcela.debito.id, " +
            "sum(COALESCE(pd.valorPago, 0) + COALESCE(pd.valorPagoMaior, 0)), " +
            "sum(COALESCE(pd.valorJuros, 0)), " +
            "sum(COALESCE(pd.valorMulta, 0)), " +
            "sum(COALESCE(pd.valorCorrecao, 0)), " +
            "pd.situacao) " +
            "from Pagamento pagamento " +
            "join pagamento.pagamentoBoleto pagamentoBoleto " +
            "join pagamentoBoleto.pagamentosDebito pd " +
            "where pd.id.debitoParcelaTributo.debitoParcela.debito.id in :idsDebito " +
            "group by pd.id.debitoParcelaTributo.debitoParcela.debito.id, " +
            "pd.id.idPagamentoBoleto, " +
            "pd.situacao, " +
            "pagamento.dataPagamento " +
            "order by pagamento.dataPagamento")
    List<PagamentoDebitoAgregadoBranefDTO> findPagamentosPorDebitoOrdenadosPorData(@Param("idsDebito") List<Long> idsDebito);
}
