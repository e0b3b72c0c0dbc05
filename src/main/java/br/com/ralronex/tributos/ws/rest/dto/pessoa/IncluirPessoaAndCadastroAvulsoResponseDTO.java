/*
 * Response sent after creating a person with a standalone registration, flattening a CadastroGeral
 * into plain ids: person id, general registration, type value, record id and ISS registration.
 */
package br.com.ralronex.tributos.ws.rest.dto.pessoa;

import br.com.ralronex.tributos.domain.CadastroGeral;

import com.fasterxml.jackson.annotation.JsonProperty;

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
public class IncluirPessoaAndCadastroAvulsoResponseDTO {

	private Long pessoa;
	private Long cadastroGeral;
	private Long tipoCadastro;
	
	/**
	 * Serialized under the key IDCadastroGeralISS rather than the name Jackson would derive from
	 * the getter.
	 */
	@JsonProperty("IDCadastroGeralISS")
	private Long idCadastroGeralISS;
	
	private Long idCadastro;

	public static IncluirPessoaAndCadastroAvulsoResponseDTO of(CadastroGeral cadastroAvulso) {
		
		IncluirPessoaAndCadastroAvulsoResponseDTO incluirPessoaResponseDTO = new IncluirPessoaAndCadastroAvulsoResponseDTO();
		// A null pessoa or tipoCadastro on cadastroAvulso makes these getter chains throw
		// NullPointerException.
		incluirPessoaResponseDTO.setPessoa(cadastroAvulso.getPessoa().getId());
		incluirPessoaResponseDTO.setCadastroGeral(cadastroAvulso.getCadastroGeral());
		incluirPessoaResponseDTO.setTipoCadastro(cadastroAvulso.getTipoCadastro().getValue());
		incluirPessoaResponseDTO.setIdCadastro(cadastroAvulso.getId());
		incluirPessoaResponseDTO.setIdCadastroGeralISS(cadastroAvulso.getCadastroGeralISS());
		
		return incluirPessoaResponseDTO;
	}
	
}
