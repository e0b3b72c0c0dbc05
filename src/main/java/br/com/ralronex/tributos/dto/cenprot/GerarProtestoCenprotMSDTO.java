/*
 * Request carrying protest IDs, which validation requires to be non-null and non-empty, plus an
 * optional observation.
 */
package br.com.ralronex.tributos.dto.cenprot;

import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class GerarProtestoCenprotMSDTO {

	@NotEmpty(message = "Lista de IDs de protesto é obrigatória")
	private List<Long> idsProtesto;

	private String observacao;
}
