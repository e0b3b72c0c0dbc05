/*
 * Carries a city's name and federation unit, tagged with autocomplete labels and the table name
 * cidade.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString.
 */
@Data
@AutoCompleteDetail(table = "cidade")
public class CampoCidadeDTO {

	@AutoCompleteDetail(label = "Nome da cidade")
	private String descricao;

	@AutoCompleteDetail(label = "Unidade Federação")
	private String unidadeFederacao;

}
