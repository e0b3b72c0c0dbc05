/*
 * Holds one result of the cenprotms integration, built through the Lombok-generated builder, with
 * getters, setters, equality and toString.
 */
package br.com.ralronex.tributos.dto.cenprot;

import br.com.ralronex.tributos.integration.cenprotms.generated.StatusResponse;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
public class CenprotMSRetornoDTO {
	private String titulo;
	private String mensagem;
	private boolean sucesso;
	private StatusResponse status;
	/**
	 * Untyped payload, so readers must cast it to use it.
	 */
	private Object dadosRetorno;
}
