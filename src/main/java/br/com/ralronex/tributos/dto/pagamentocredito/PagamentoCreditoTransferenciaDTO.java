/*
 * Holds a list of PagamentoCreditoDTO, an RSQL filter string and two Long ids; Lombok generates
 * accessors.
 */
package br.com.ralronex.tributos.dto.pagamentocredito;

import java.util.List;

import lombok.Data;

@Data
public class PagamentoCreditoTransferenciaDTO {

	private List<PagamentoCreditoDTO> creditos;
	private String filtroRsql;
	private Long cadastroGeral;
	private Long tipoCadastro;
}
