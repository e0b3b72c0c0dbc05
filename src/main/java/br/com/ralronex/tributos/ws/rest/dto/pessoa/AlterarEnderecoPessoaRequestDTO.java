/*
 * Carries a request to change a person's address: a target id, an origin form name and a nested
 * address. It is built from a PessoaDTO and can upper-case both its own text fields and those of
 * the address.
 */
package br.com.ralronex.tributos.ws.rest.dto.pessoa;

import br.com.ralronex.tributos.dto.PessoaDTO;
import br.com.ralronex.tributos.util.ConvertToUpperCase;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class AlterarEnderecoPessoaRequestDTO {

	private Long id;
	private String activeFormOrigem;
	private EnderecoPessoaRequestDTO endereco;

	/**
	 * Leaves activeFormOrigem null; only id and the address derived from pessoaDTO are set.
	 */
	public static AlterarEnderecoPessoaRequestDTO from(Long id, PessoaDTO pessoaDTO) {
		AlterarEnderecoPessoaRequestDTO alterarEnderecoPessoaRequestDTO = new AlterarEnderecoPessoaRequestDTO();
		alterarEnderecoPessoaRequestDTO.setId(id);
		alterarEnderecoPessoaRequestDTO.setEndereco(EnderecoPessoaRequestDTO.from(pessoaDTO));
		return alterarEnderecoPessoaRequestDTO;
	}

	public void convertToUpperCase() {
		ConvertToUpperCase.convert(this);
		ConvertToUpperCase.convert(this.getEndereco());
	}

}
