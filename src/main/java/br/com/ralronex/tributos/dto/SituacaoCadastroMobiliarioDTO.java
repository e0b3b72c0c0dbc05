/*
 * Carries a mobiliary registration's situation fields through Lombok-generated accessors and
 * reports whether the registration has the AVULSO type.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.TipoCadastro;

import lombok.Data;

@Data
public class SituacaoCadastroMobiliarioDTO {

	private Long pessoaMobiliario;
	private Long situacaoMobiliario;
	private String descricao;
	private Long tipoSituacaoMobiliario;
	private String situacaoDescricao;
	private String encerramento;

	/**
	 * True only when pessoaMobiliario equals the AVULSO value; a null field yields false, since
	 * equals is called on the constant's value.
	 */
	public boolean isPessoaMobiliarioAvulso() {
		return TipoCadastro.AVULSO.getValue().equals(this.pessoaMobiliario);
	}

}
