/*
 * Holds the project fields read for the tax calculation, each tagged with an AutoCompleteDetail
 * label and, except the last two, the table "tribprojeto". The fields are public and also get
 * Lombok accessors. Equality compares only this class's fields, because callSuper is false.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * DTO usado no cálculo de tributos baseado em Projeto
 *
 */
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
@Data
public class ProjetoDTO extends CadastroDTO {
	@AutoCompleteDetail(label = "Exercicio", table = "tribprojeto")
	public Long exercicio;
	@AutoCompleteDetail(label = "Projeto", table = "tribprojeto")
	public Long projeto;
	/**
	 * Kept as a String although its label is a yes/no question.
	 */
	@AutoCompleteDetail(label = "Possui projeto substituído?", table = "tribprojeto")
	public String projetoSubstituido;
	@AutoCompleteDetail(label = "Tipo de projeto", table = "tribprojeto")
	public Long tipoProjeto;
	@AutoCompleteDetail(label = "Área do projeto", table = "tribprojeto")
	public Double area;
	@AutoCompleteDetail(label = "Tipo de obra", table = "tribprojeto")
	public Long tipoObra;
	/**
	 * From here on, the fields mirror exercicio, projeto, tipoProjeto, area and tipoObra above,
	 * but describe the replaced project.
	 */
	@AutoCompleteDetail(label = "Exercicio projeto substituído", table = "tribprojeto")
	public Long exercicioSubstituido;
	@AutoCompleteDetail(label = "Projeto substituído", table = "tribprojeto")
	public Long codigoProjetoSubstituido;
	@AutoCompleteDetail(label = "Tipo de projeto substituído", table = "tribprojeto")
	public Long tipoProjetoSubstituido;
	@AutoCompleteDetail(label = "Área do projeto substituído", table = "tribprojeto")
	public Double areaSubstituida;
	@AutoCompleteDetail(label = "Tipo de obra do projeto substituído", table = "tribprojeto")
	public Long tipoObraSubstituida;
	/**
	 * This field and the next name no table in their annotation, unlike all the fields above.
	 */
	@AutoCompleteDetail(label = "Valor pela dívida de cálculo do projeto substituído")
	public Double valorDividaCalculoSubstituido;
	@AutoCompleteDetail(label = "Dívidas dos débitos do projeto substituído")
	public String debitosDividasSubstituido;
}
