/*
 * Maps a person to a transfer object holding nome and cnpjCpf. The one-argument from leaves
 * carteira null, while the two-argument from also stores the given carteira.
 */
package br.com.ralronex.tributos.dto.projeto;

import br.com.ralronex.tributos.domain.Pessoa;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ProjetoPessoaDTO {
	private String nome;
	private String cnpjCpf;
	private String carteira;

	public static ProjetoPessoaDTO from(Pessoa pessoa) {
		return ProjetoPessoaDTO.builder()
			.nome(pessoa.getNome())
			.cnpjCpf(pessoa.getCnpjCpf())
			.build();
	}

	public static ProjetoPessoaDTO from(Pessoa pessoa, String carteira) {
		return ProjetoPessoaDTO.builder()
			.nome(pessoa.getNome())
			.cnpjCpf(pessoa.getCnpjCpf())
			.carteira(carteira)
			.build();
	}
}
