/*
 * Data carrier for a record of amounts, dates, a credited person and a taxpayer account (both as
 * nested payloads), plus publication user and timestamp. It implements Payload and
 * EntityEvent<Long>, exposing id as the event id and the fixed AGGREGATE_TYPE string as its
 * aggregate type.
 */
package br.com.ralronex.tributos.dto.integracaorestituicao;

import br.com.ralronex.outbox.domain.EntityEvent;
import br.com.ralronex.outbox.domain.Payload;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class IntegracaoRestituicaoPayload implements Payload, EntityEvent<Long> {

  public static final String AGGREGATE_TYPE =
      "TRIBUTOS_INTEGRACAO_RESTITUICAO";

  /**
   * Only id takes part in equals and hashCode; every other field, including the nested payloads,
   * is ignored when comparing.
   */
  @EqualsAndHashCode.Include
  private Long id;
  private Long codigoDevolucao;
  private Long entidade;
  private Long exercicio;
  private String processoSei;
  private BigDecimal valorRestituicao;
  private BigDecimal valorCorrecao;
  private LocalDate dataCriacao;
  private LocalDate dataRestituicao;
  private IntegracaoRestituicaoPessoaPayload pessoaCredito;
  private Long contaContabil;
  private IntegracaoRestituicaoContaPayload contaContribuinte;
  private String usuario;
  private LocalDateTime dataPublicacao;
  private String tipoRestituicao;

  @Override
  public Long getId() {
    return id;
  }

  public String getAggregateType() {
    return AGGREGATE_TYPE;
  }
}
