/*
 * Wraps carnê identifiers for a batch update, where validation rejects a null or empty list and
 * checks each element's constraints.
 */
package br.com.ralronex.tributos.dto;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class AtualizaSituacaoCarneEmLoteDTO implements Serializable {
	
	@Valid
	@NotEmpty(message = "Selecione ao menos um carnê para marcar como entregue.")
	private List<CarneIdDTO> carnes;
}
