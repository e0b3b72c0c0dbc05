/*
 * Reads negotiated payments: it finds the negotiation behind a generated payment and totals the
 * amounts still open for one registry record.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.PagamentoId;
import br.com.ralronex.tributos.domain.PagamentoNegociado;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.math.BigDecimal;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface PagamentoNegociadoRepository extends CrudRepository<PagamentoNegociado, Long> {
  /**
   * Derived query through pagamentoGerado's id. It returns null when no negotiation produced that
   * payment, and Spring Data throws if more than one matches.
   */
  PagamentoNegociado findByPagamentoGeradoId(PagamentoId pagamentoGeradoId);

  /**
   * Sums valorNegociado over negotiations whose cancelado is ABERTO and whose boleto belongs to
   * the given tipoCadastro and cadastroGeral. coalesce turns the empty case into 0, so callers get
   * zero rather than null.
   */
  @Query("select coalesce(sum(p.valorNegociado), 0)" +
      "  from PagamentoNegociado p " +
      "where p.cancelado = br.com.ralronex.tributos.dto.PagamentoNegociadoSituacaoEnum.ABERTO" +
      " and p.boletoGerado is not null and p.boletoGerado.cadastroGeral is not null" +
      " and p.boletoGerado.cadastroGeral.tipoCadastro = :tipoCadastro" +
      " and p.boletoGerado.cadastroGeral.cadastroGeral = :cadastroGeral")
  BigDecimal sumValorEmNegociacaoByCadastro(@Param("tipoCadastro") TipoCadastro tipoCadastro, @Param("cadastroGeral") Long cadastroGeral);
}
