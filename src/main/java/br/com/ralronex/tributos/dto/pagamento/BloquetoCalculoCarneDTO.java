/*
 * Lombok @Data holder for one bloqueto's identifiers, nosso numero, due date and payment form id.
 */
package br.com.ralronex.tributos.dto.pagamento;

import java.time.LocalDate;

import lombok.Data;

@Data
public class BloquetoCalculoCarneDTO {
  private Long cadastroGeral;
  private Long bloquetoIdKey;
  private Long bloqueto;
  private Long nossoNumero;
  private LocalDate dataVencimento;
  private Long idFormaPagamento;
}
