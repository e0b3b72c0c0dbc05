/*
 * Holds one debt record exchanged as JSON, mapping each capitalised key such as "Valor" to a
 * field. Lombok supplies accessors, equals, hashCode and a public no-args constructor for
 * deserialisation.
 */
package br.com.ralronex.tributos.ws.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DebitoResponseGenericDTO {

	@JsonProperty("CadastroGeral")
	private Integer cadastroGeral;
	@JsonProperty("DescricaoGuia")
	private String descricaoGuia;
	@JsonProperty("Entidade")
	private Integer entidade;
	@JsonProperty("Exercicio")
	private Integer exercicio;
	@JsonProperty("GuiaRecolhimento")
	private Integer guiaRecolhimento;
	@JsonProperty("Nome")
	private String nome;
	@JsonProperty("Pessoa")
	private Integer pessoa;
	@JsonProperty("SubDivida")
	private Integer subDivida;
	@JsonProperty("TipoCadastro")
	private Integer tipoCadastro;
	@JsonProperty("Valor")
	private BigDecimal valor;

}
