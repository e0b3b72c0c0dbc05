/*
 * Read model for an accounting-integration batch search result, built either empty through the
 * no-argument constructor or fully through the positional constructor. The positional constructor
 * copies each argument into its field and derives the display text of the payment type from the
 * enum argument. Lombok supplies getters and setters for every field except the enum, which has no
 * setter. The text can therefore be changed afterwards through its setter, while the enum keeps
 * its constructor value. Argument order in the constructor must match the field list below
 * exactly.
 */
package br.com.ralronex.tributos.dto.loteIntegracaocontabil;

import br.com.ralronex.tributos.domain.pagamento.TipoPagamentoLote;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoIntegracaoContabil;
import br.com.ralronex.tributos.dto.integracaocontabil.TipoMovimento;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class LoteIntegracaoContabilSearchResponse {
  private Long id;
  private Long entidade;
  private Long exercicio;
  private Long numero;
  private LocalDate data;
  private Long contaBancaria;
  private String descricao;
  private TipoMovimento tipoLote;
  private SituacaoIntegracaoContabil situacaoIntegracaoContabil;
  private BigDecimal valor;
  private BigDecimal valorDeducao;
  /**
   * Kept out of JSON and without a setter, so only the positional constructor assigns it; after
   * the no-argument constructor it stays null.
   */
  @JsonIgnore
  @Setter(AccessLevel.NONE)
  private TipoPagamentoLote tipoPagamentoEnum;
  /**
   * Serialized in place of the enum, holding its description rather than its constant name.
   */
  private String tipoPagamento;
  private String conta;
  private String contaDescricao;
  private LocalDateTime dataSolicitacaoIntegracao;
  private String usuarioCpfCnpjIntegracao;
  private LocalDateTime dataEstornoIntegracao;
  private String usuarioCpfCnpjEstornoIntegracao;
  private Long entidadeBaixa;
  private String mensagemErro;

  /**
   * Arguments are positional and many share a type, so swapping two Long, String or LocalDateTime
   * arguments compiles silently and stores values in the wrong fields.
   */
  public LoteIntegracaoContabilSearchResponse(

    final Long id,
    final Long entidade,
    final Long exercicio,
    final Long numero,
    final LocalDate data,
    final Long contaBancaria,
    final String descricao,
    final TipoMovimento tipoLote,
    final SituacaoIntegracaoContabil situacaoIntegracaoContabil,
    final BigDecimal valor,
    final BigDecimal valorDeducao,
    final TipoPagamentoLote tipoPagamentoEnum,
    final String conta,
    final String contaDescricao,
    final LocalDateTime dataSolicitacaoIntegracao,
    final String usuarioCpfCnpjIntegracao,
    final LocalDateTime dataEstornoIntegracao,
    final String usuarioCpfCnpjEstornoIntegracao,
    final Long entidadeBaixa,
    final String mensagemErro
  ) {

    this.id = id;
    this.entidade = entidade;
    this.exercicio = exercicio;
    this.numero = numero;
    this.data = data;
    this.contaBancaria = contaBancaria;
    this.descricao = descricao;
    this.tipoLote = tipoLote;
    this.situacaoIntegracaoContabil = situacaoIntegracaoContabil;
    this.valor = valor;
    this.valorDeducao = valorDeducao;
    this.tipoPagamentoEnum = tipoPagamentoEnum;
    // Guards the description lookup, so a null enum leaves the display text null instead of
    // failing inside the constructor.
    if(Objects.nonNull(tipoPagamentoEnum)) {
      this.tipoPagamento = tipoPagamentoEnum.getDescricao();
    } else {
      this.tipoPagamento = null;
    }
    this.conta = conta;
    this.contaDescricao = contaDescricao;
    this.dataSolicitacaoIntegracao = dataSolicitacaoIntegracao;
    this.usuarioCpfCnpjIntegracao = usuarioCpfCnpjIntegracao;
    this.dataEstornoIntegracao = dataEstornoIntegracao;
    this.usuarioCpfCnpjEstornoIntegracao = usuarioCpfCnpjEstornoIntegracao;
    this.entidadeBaixa = entidadeBaixa;
    this.mensagemErro = mensagemErro;
  }
}
