/*
 * Copies a Parecerista's id, person and active flag into a DTO whose pessoa carries a not-null
 * validation constraint.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.contencioso.Parecerista;

import java.util.Objects;

import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class PareceristaDTO {

	private Long id;
	
	@NotNull
	private Pessoa pessoa;
	
	private Boolean ativo;
	
	public static PareceristaDTO of(Parecerista parecerista){
		PareceristaDTO dto = new PareceristaDTO();
		// A null parecerista yields an empty DTO with every field null instead of an exception, so
		// it fails that constraint when validated.
		if(Objects.nonNull(parecerista)){
			dto.setId(parecerista.getId());
			dto.setPessoa(parecerista.getPessoa());
			dto.setAtivo(parecerista.getAtivo());	
		}
		return dto;
	}
	
}
