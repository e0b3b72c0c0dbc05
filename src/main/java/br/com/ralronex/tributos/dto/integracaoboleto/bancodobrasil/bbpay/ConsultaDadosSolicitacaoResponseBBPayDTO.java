/*
 * Holds one solicitation record from a BBPay query response and serves as the element type of the
 * list in ConsultaSolicitacaoBBPayResponseDTO. Lombok generates the getters, setters, equals,
 * hashCode, toString and both constructors from the fields.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class ConsultaDadosSolicitacaoResponseBBPayDTO {

   private Long numeroSolicitacao;

   private String descricaoSolicitacao;

   private Long codigoEstadoSolicitacao;

   private String codigoConciliacaoSolicitacao;

   /**
    * Kept as raw text, as is the limit timestamp below; nothing in this class parses or checks its
    * format.
    */
   private String timestampCriacaoSolicitacao;

   private String timestampLimiteSolicitacao;

   private Boolean indicadorPagamentoUnico;

   private BigDecimal valorSolicitacao;

   private ConsultaVencimentoBBPayResponseDTO vencimento;

}
