/*
 * Data carrier for a payment record holding payer identifiers, original and paid amounts, and due
 * and payment dates. It implements Payload and EntityEvent<Long>, exposing idControle as the event
 * id and the fixed AGGREGATE_TYPE string as its aggregate type.
 */
package br.com.ralronex.tributos.dto.integracaobranef;

import br.com.ralronex.outbox.domain.EntityEvent;
import br.com.ralronex.outbox.domain.Payload;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class BranefPagamentoConfirmadoPayload implements Payload, EntityEvent<Long> {

  public static final String AGGREGATE_TYPE =
      "TRIBUTOS_BRANEF_PAGAMENTO_CONFIRMADO_TOPIC";

  /**
   * Equality and hash code use idControle alone, so two payloads with the same idControle but
   * different amounts compare equal.
   */
  @EqualsAndHashCode.Include
  private Long idControle;
  private Long entidade;
  private String cnpj;
  private String cpf;
  private String razaoSocial;
  private String referenceId;
  private BigDecimal valorOriginal;
  private BigDecimal valorPago;
  private LocalDate dataVencimento;
  private LocalDate dataPagamento;
  private String nossoNumero;

  @Override
  public Long getId() {
    return idControle;
  }

  public String getAggregateType() {
    return AGGREGATE_TYPE;
  }
}
