/*
 * Converts optional taxpayer debt search fields into an and-joined SQL condition over the aliases
 * td, tdp and tsp. Multi-value text fields go through MultiValueFilter, numeric codes are inlined
 * with %d, and dates stay as named placeholders.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.SituacaoVencimentoEnum;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.util.MultiValueFilter;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@ToString
@Getter
@Setter
@EqualsAndHashCode
public class FiltroDebitoPorContribuinteDTO {
	
	private String cadastroGeral;
	
	private LocalDate dataVencimentoInicial;
	
	private LocalDate dataVencimentoFinal;
	
	private String situacaoLegal;
	
	private String situacaoParcela;
	
	private String divida;
	
	private String exercicio;
	
	private SituacaoVencimentoEnum situacaoVencimento;
	
	private String subDivida;
	
	private String parcela;
	
	private TipoCadastro tipoCadastro;
	
	/**
	 * Each filled field adds one condition to the list. The order of the ifs only decides the
	 * order of the conditions in the output.
	 */
	public String buildFilter() {
		
		List<String> filtros = new ArrayList<>();
		
		if(StringUtils.isNotBlank(cadastroGeral))
			filtros.add(MultiValueFilter.generateFilters(cadastroGeral, "td.cadastrogeral"));
		
		// Both range ends are inclusive, and either can be set alone for an open-ended range.
		if(Objects.nonNull(dataVencimentoInicial))
			filtros.add("tdp.datavencimento >= :datavencimentoinicial");
		
		if(Objects.nonNull(dataVencimentoFinal))
			filtros.add("tdp.datavencimento <= :datavencimentofinal");
		
		// situações são códigos numéricos; convertidas para não concatenar texto livre no SQL
		if(StringUtils.isNotBlank(situacaoLegal)) 
			filtros.add(String.format("tdp.situacaolegal = %d", Long.valueOf(situacaoLegal.trim())));
		
		// Long.valueOf throws NumberFormatException when the trimmed text is not a whole number,
		// so the whole build fails.
		if(StringUtils.isNotBlank(situacaoParcela)) 
			filtros.add(String.format("tsp.situacaoparcela = %d", Long.valueOf(situacaoParcela.trim())));
		
		if(StringUtils.isNotBlank(exercicio)) 
			filtros.add(MultiValueFilter.generateFilters(exercicio, "td.exercicio"));
		
		if(StringUtils.isNotBlank(subDivida)) 
			filtros.add(MultiValueFilter.generateFilters(subDivida, "td.subdivida"));
		
		if(StringUtils.isNotBlank(divida)) 
			filtros.add(MultiValueFilter.generateFilters(divida, "td.guiarecolhimento"));
		
		if(StringUtils.isNotBlank(parcela)) 
			filtros.add(MultiValueFilter.generateFilters(parcela, "tdp.parcela"));
		
		// VENCIDOS and A_VENCER split on :DATAATUAL with < and >=, so a due date equal to it
		// counts as not yet due. A null situacaoVencimento adds no condition.
		if(SituacaoVencimentoEnum.VENCIDOS.equals(situacaoVencimento)) 
			filtros.add("tdp.datavencimento < :DATAATUAL");
		
		if(SituacaoVencimentoEnum.A_VENCER.equals(situacaoVencimento)) 
			filtros.add("tdp.datavencimento >= :DATAATUAL");
		
		if(Objects.nonNull(tipoCadastro)) 
			filtros.add(String.format("td.tipocadastro = %d", tipoCadastro.getValue()));
		
		// Returning "1 = 1" keeps the result usable after a WHERE when no field is set.
		return filtros.isEmpty() ? "1 = 1" : String.join(" and ", filtros);
		
	}

}
