/*
 * Flattens an AutoInfracao entity into a single listing row. It copies the entity's own fields and
 * pulls the cadastro details and the owner's name from the linked CadastroGeral and its Pessoa.
 * The static from method does all the mapping, with the tipo converted by
 * TipoAutoInfracaoRowDTO.from.
 */
package br.com.ralronex.tributos.dto.autoinfracao;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.autoinfracao.AutoInfracao;
import br.com.ralronex.tributos.enums.autoinfracao.SituacaoAutoInfracao;

import java.time.LocalDate;

import lombok.Data;

@Data
public class AutoInfracaoRowDTO {

	private Long id;

	private Long entidade;

	private Long exercicio;

	private Long autoInfracaoFiscal;

	private TipoAutoInfracaoRowDTO tipoAutoInfracao;

	private LocalDate data;

	private Long cadastroGeral;

	private TipoCadastro tipoCadastro;

	private Long idCadastro;

	private String proprietario;

	private SituacaoAutoInfracao situacao;

	public static AutoInfracaoRowDTO from(AutoInfracao autoInfracao) {
		var dto = new AutoInfracaoRowDTO();
		dto.setId(autoInfracao.getId());
		dto.setEntidade(autoInfracao.getEntidade());
		dto.setExercicio(autoInfracao.getExercicio());
		dto.setAutoInfracaoFiscal(autoInfracao.getAutoInfracaoFiscal());
		dto.setTipoAutoInfracao(TipoAutoInfracaoRowDTO.from(autoInfracao.getTipoAutoInfracao()));
		dto.setData(autoInfracao.getData());
		// Needs a linked CadastroGeral with a Pessoa; if either is null, these chained calls throw
		// NullPointerException.
		dto.setCadastroGeral(autoInfracao.getCadastroGeral().getCadastroGeral());
		dto.setTipoCadastro(autoInfracao.getCadastroGeral().getTipoCadastro());
		// idCadastro takes the entity id, which is separate from the cadastroGeral number set
		// above.
		dto.setIdCadastro(autoInfracao.getCadastroGeral().getId());
		dto.setProprietario(autoInfracao.getCadastroGeral().getPessoa().getNome());
		dto.setSituacao(autoInfracao.getSituacao());
		return dto;
	}
}
