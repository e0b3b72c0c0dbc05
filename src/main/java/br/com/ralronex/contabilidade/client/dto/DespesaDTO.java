/*
 * Carries a code and its description. The two-argument constructor also builds two formatted forms
 * of the code with FormatterContabil. The level accessors split formattedCodigo on dots. They
 * return either one segment or the leading segments joined together. Every level getter depends on
 * formattedCodigo being set, and the builder and the all-args constructor leave setting it to the
 * caller.
 */
package br.com.ralronex.contabilidade.client.dto;

import br.com.ralronex.orcamento.utils.FormatterContabil;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Equality and hashCode exclude descricao and every form of the code, so two instances compare by
 * id alone.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString(exclude = { "formattedCodigo", "formattedCodigoWithoutZero" })
@EqualsAndHashCode(exclude = { "descricao", "formattedCodigo", "codigo", "formattedCodigoWithoutZero" })
public class DespesaDTO {

	// These are 1-based positions of the dot-separated segments of formattedCodigo that the named
	// getters below read.
	private static final int NIVEL_CATEGORIA_ECONOMICA = 1;
	private static final int NIVEL_NATUREZA = 2;
	private static final int NIVEL_MODALIDADE_APLICACAO = 3;
	private static final int NIVEL_ELEMENTO = 4;
	private static final int NIVEL_DESDOBRAMENTO = 5;
	private static final int NIVEL_SUBDESDOBRAMENTO = 6;
	
	private Long id;
	private String descricao;
	private String codigo;
	private String formattedCodigo;
	private String formattedCodigoWithoutZero;
	
	// Both formatted forms are derived once, here. Changing codigo later through its setter does
	// not refresh them.
	public DespesaDTO(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.formattedCodigo = FormatterContabil.getInstance().naturezaDespesa(codigo);
		this.formattedCodigoWithoutZero = FormatterContabil.getInstance().despesaWithoutZeros(codigo);
	}


	@JsonIgnore
	public String getNivelDespesa(final int nivel) {

		// Without a formatted code there are no segments, so every level gives an empty string.
		if ( Objects.isNull(formattedCodigo) )
			return "";

		final List<String> niveisDespesa = new ArrayList<>(Arrays.asList(formattedCodigo.split("\\.")));

		if ( niveisDespesa.size() < nivel || nivel < 1 )
			return "";

		return niveisDespesa.get(nivel -1);
	}

	@JsonIgnore
	public String getCodigoDespesa(final int nivel) {

		if ( Objects.isNull(formattedCodigo) )
			return "";

		final List<String> niveisDespesa = new ArrayList<>(Arrays.asList(formattedCodigo.split("\\.")));

		if ( niveisDespesa.size() < nivel || nivel < 1 )
			return "";

		return String.join("", niveisDespesa.subList(0, nivel));
	}
	
	// These take no parameter, so unlike the two methods above they are not marked @JsonIgnore and
	// Jackson serializes them as properties.
	public String getCategoriaEconomica() { return this.getNivelDespesa(NIVEL_CATEGORIA_ECONOMICA); }
	public String getModalidadeDespesa() { return this.getNivelDespesa(NIVEL_MODALIDADE_APLICACAO); }
	public String getElementoDespesa() { return this.getNivelDespesa(NIVEL_ELEMENTO); }
	public String getGrupoNatureza() { return this.getNivelDespesa(NIVEL_NATUREZA); }
	public String getDesdobramento() { return this.getNivelDespesa(NIVEL_DESDOBRAMENTO); }
	public String getSubDesdobramento() { return this.getNivelDespesa(NIVEL_SUBDESDOBRAMENTO); }
}
