/*
 * Flattens a Projeto into one table row: the composite id parts, registration data, contributor,
 * project type and the first construction item. Each optional association is mapped through
 * Optional, so a missing link leaves its fields null. The nested ItemConstrucaoCivilRowDTO.from
 * handles the item conversion.
 */
package br.com.ralronex.tributos.dto.projeto;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.projeto.ItemConstrucaoCivil;
import br.com.ralronex.tributos.domain.projeto.Projeto;

import java.util.Optional;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class ProjetoRowDTO {
	private Long entidade;
	private Long exercicio;
	private Long projeto;
	private Long tipoCadastro;
	private Long cadastroGeral;
	private Long idCadastro;
	private ProjetoPessoaDTO contribuinte;
	private String enderecoFormatado;
	private TipoProjetoDTO tipoProjeto;
	private String processoSei;
	private ItemConstrucaoCivilRowDTO itemConstrucaoCivil;

	@Builder
	@Data
	public static class ItemConstrucaoCivilRowDTO {
		private Long id;
		private String descricao;

		/**
		 * The item must be non-null. In from(Projeto) it is reached only through Optional.map,
		 * which skips a null item.
		 */
		public static ItemConstrucaoCivilRowDTO from(ItemConstrucaoCivil item) {
			return ItemConstrucaoCivilRowDTO.builder()
					.id(item.getId())
					.descricao(item.getDescricao())
					.build();
		}
	}

	/**
	 * The id and the item list are read without guards, so both must be non-null. A null cadastro
	 * geral nulls four fields at once. An empty item list, or a first item without an
	 * ItemConstrucaoCivil, gives a null itemConstrucaoCivil.
	 */
	public static ProjetoRowDTO from(Projeto projeto) {
		return ProjetoRowDTO.builder()
				.entidade(projeto.getId().getEntidade())
				.exercicio(projeto.getId().getExercicio())
				.projeto(projeto.getId().getProjeto())
				.tipoCadastro(Optional.ofNullable(projeto.getCadastroGeral()).map(CadastroGeral::getTipoCadastro)
						.map(TipoCadastro::getValue).orElse(null))
				.cadastroGeral(Optional.ofNullable(projeto.getCadastroGeral()).map(CadastroGeral::getCadastroGeral)
						.orElse(null))
				.idCadastro(Optional.ofNullable(projeto.getCadastroGeral()).map(CadastroGeral::getId).orElse(null))
				.contribuinte(
						Optional.ofNullable(projeto.getPessoa()).map(ProjetoPessoaDTO::from).orElse(null))
				.enderecoFormatado(Optional.ofNullable(projeto.getCadastroGeral())
						.map(CadastroGeral::getEnderecoFormatado).orElse(null))
				.tipoProjeto(Optional.ofNullable(projeto.getTipoProjeto()).map(TipoProjetoDTO::from).orElse(null))
				.processoSei(projeto.getProcessoSei())
				.itemConstrucaoCivil(projeto.getItens().stream().findFirst().map(item -> item.getItemConstrucaoCivil())
						.map(ItemConstrucaoCivilRowDTO::from)
						.orElse(null))
				.build();
	}

}
