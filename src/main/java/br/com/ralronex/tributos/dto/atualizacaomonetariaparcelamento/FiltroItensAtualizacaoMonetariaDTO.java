/*
 * Turns the optional text fields into a SQL condition over columns of the dpre alias. Each
 * non-blank field adds one condition in field order: the first five go through MultiValueFilter,
 * and tributo becomes an inline quoted IN list. The conditions are then joined with AND.
 */
package br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento;

import br.com.ralronex.tributos.util.MultiValueFilter;

import java.util.ArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class FiltroItensAtualizacaoMonetariaDTO {
	private String tipoCadastro;
	private String cadastroGeral;
	private String exercicio;
	private String divida;
	private String subdivida;
	private String tributo;

	public String buildFilter() {
		var filters = new ArrayList<String>();
		if (this.tipoCadastro != null && StringUtils.isNotBlank(this.tipoCadastro)) {
			filters.add(MultiValueFilter.generateFilters(this.tipoCadastro, "dpre.tipocadastro"));
		}
		if (this.cadastroGeral != null && StringUtils.isNotBlank(this.cadastroGeral)) {
			filters.add(MultiValueFilter.generateFilters(this.cadastroGeral, "dpre.cadastrogeral"));
		}
		if (this.exercicio != null && StringUtils.isNotBlank(this.exercicio)) {
			filters.add(MultiValueFilter.generateFilters(this.exercicio, "dpre.exercicio"));
		}
		if (this.divida != null && StringUtils.isNotBlank(this.divida)) {
			filters.add(MultiValueFilter.generateFilters(this.divida, "dpre.guiarecolhimento"));
		}
		if (this.subdivida != null && StringUtils.isNotBlank(this.subdivida)) {
			filters.add(MultiValueFilter.generateFilters(this.subdivida, "dpre.subdivida"));
		}
		// For example, tributo "A, O'B" is split at commas, trimmed and quoted, giving
		// dpre.receita in ('A','O''B').
		if (this.tributo != null && StringUtils.isNotBlank(this.tributo)) {
			// quotes inside a value are doubled so it stays a single SQL literal
			var itens = Stream.of(this.tributo.split(","))
				.filter(StringUtils::isNotEmpty)
				.map(tributo -> String.format("'%s'", tributo.trim().replace("'", "''")))
				.collect(Collectors.joining(","));
			filters.add(String.format("dpre.receita in (%s)", itens));
		}
		// If every field is null or blank, this returns an empty string; two set fields give
		// "cond1 and cond2".
		return String.join(" and ", filters);
	}
}
