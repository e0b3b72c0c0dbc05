/*
 * Flattens a debt-type document link into an id, a collection guide and a behaviour value.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.DocumentoTipoDivida;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class DocumentoTipoDividaDTO {

	private Long id;
	
	@NotNull
	private Long guiaRecolhimento;
	
	@NotNull
	private String comportamento;

	public static DocumentoTipoDividaDTO from(DocumentoTipoDivida documentoTipoDivida) {
		var dto = new DocumentoTipoDividaDTO();
		dto.setId(documentoTipoDivida.getId());
		dto.setGuiaRecolhimento(documentoTipoDivida.getGuiaRecolhimento());
		// Stores comportamento through its getValue() result, so a null comportamento on the
		// entity throws NullPointerException.
		dto.setComportamento(documentoTipoDivida.getComportamento().getValue());

		return dto;
	}

}
