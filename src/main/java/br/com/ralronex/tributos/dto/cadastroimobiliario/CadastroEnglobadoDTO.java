/*
 * Turns a CadastroImobiliarioEnglobado entity into a transfer object that pairs the entity's id
 * with a row view of its linked registration.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioEnglobado;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class CadastroEnglobadoDTO {

	private Long id;
	private CadastroImobiliarioRowDTO cadastroImobiliarioEnglobado;

	public static CadastroEnglobadoDTO from(CadastroImobiliarioEnglobado entity) {
		CadastroEnglobadoDTO dto = new CadastroEnglobadoDTO();
		dto.setId(entity.getId());
		// The row view is built by CadastroImobiliarioRowDTO.from, so its fields are decided
		// there; a null entity fails earlier, at getId.
		dto.setCadastroImobiliarioEnglobado(CadastroImobiliarioRowDTO.from(entity.getCadastroEnglobado()));
		return dto;
	}

}
