/*
 * Autocomplete detail bound to the bairro table, exposing one labelled description field.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;

import lombok.Data;

@Data
@AutoCompleteDetail(table = "bairro")
public class CampoBairroDTO {
	@AutoCompleteDetail(label = "Descrição do bairro")
	private String descricao;
}
