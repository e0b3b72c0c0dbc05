/*
 * Wraps a page of BBPay solicitation query results: the reported record total, a pagination token,
 * and the list of ConsultaDadosSolicitacaoResponseBBPayDTO records.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import java.util.List;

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
public class ConsultaSolicitacaoBBPayResponseDTO {

   private Long totalRegistros;

   private String tokenPaginacao;

   private List<ConsultaDadosSolicitacaoResponseBBPayDTO> listaSolicitacoes;
}
