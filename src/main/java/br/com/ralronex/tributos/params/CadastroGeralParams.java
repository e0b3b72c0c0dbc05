/*
 * Request parameters holding a cadastro type and number, which can be turned into an ordered map
 * and into a readable filter line for reports.
 */
package br.com.ralronex.tributos.params;

import br.com.ralronex.tributos.domain.TipoCadastro;

import io.swagger.v3.oas.annotations.Parameter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class CadastroGeralParams {
	@Parameter(description = "Tipo de cadastro: 1=Imobiliário, 2=Mobiliário, 3=Rural, 4=Cemitério, 5=Água/Esgoto, 9=Avulso")
	private TipoCadastro tipoCadastro;
	@Parameter(description = "Número do cadastro geral")
	private Long cadastroGeral;

	/**
	 * LinkedHashMap keeps insertion order, so output lists tipoCadastro before cadastroGeral. A
	 * null tipoCadastro throws NullPointerException at getValue(), while a null cadastroGeral is
	 * stored as null.
	 */
	public Map<String, Object> toMapParams() {
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("tipoCadastro", tipoCadastro.getValue());
		params.put("cadastroGeral", cadastroGeral);
		return params;
	}

	/**
	 * For example, a type whose getValue() is 1 and number 123 give "tipoCadastro: 1,
	 * cadastroGeral: 123".
	 */
	public String getFiltroRelatorio() {
		return this.toMapParams().entrySet().stream()
			.map(entry -> entry.getKey() + ": " + entry.getValue())
			.collect(Collectors.joining(", "));
	}
}
