/*
 * Holds a negativação integration result: a protocolo and an error message.
 */
package br.com.ralronex.tributos.dto.integracaonegativacao;

import lombok.Data;

@Data
public class IntegracaoNegativacaoResponseDTO {
	
	private String protocolo;
	private String mensagemErro;
}
