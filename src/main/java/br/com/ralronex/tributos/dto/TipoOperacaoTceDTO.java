/*
 * Builds a data object holding an id, a TCE code and a description, either from raw values through
 * of or by copying a TipoOperacaoTce through from.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.TipoOperacaoTce;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TipoOperacaoTceDTO {

	private Long id;
	
	private String codigoTce;
	
	private String descricao;
	
	public static TipoOperacaoTceDTO of(Long id, String codigoTce, String descricao) {
		return new TipoOperacaoTceDTO(id, codigoTce, descricao);
	}
	
	public static TipoOperacaoTceDTO from(TipoOperacaoTce to) {
		TipoOperacaoTceDTO dto = new TipoOperacaoTceDTO();
		// A null source is accepted, and from then returns an object whose three fields are all
		// null instead of throwing.
		if (Objects.nonNull(to)) {
			dto.setId(to.getId());
			dto.setCodigoTce(to.getCodigoTce());
			dto.setDescricao(to.getDescricao());
		}
		return dto;
	}
	
}
