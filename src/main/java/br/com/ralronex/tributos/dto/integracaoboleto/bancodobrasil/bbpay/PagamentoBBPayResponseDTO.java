/*
 * Holds a payment listing reply made of a record total, a list of payment entries and a paging
 * token string.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PagamentoBBPayResponseDTO {

	private Integer totalRegistros;
	private List<ConsultaDadosPagamentoBBPayResponseDTO> listaPagamentos;
	private String tokenPaginacao;

}
