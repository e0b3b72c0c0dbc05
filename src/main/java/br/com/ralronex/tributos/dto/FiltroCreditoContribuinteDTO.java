/*
 * Turns optional search fields for taxpayer credits into where-clause text for an entity query.
 * buildFiltro always opens with the entity condition and adds one condition per filled field. When
 * any debt field is filled, it nests buildFiltroDebito inside an exists clause. Dates become named
 * placeholders, and getFiltroDatas returns their values under the same names.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.util.MultiValueFilter;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@ToString
@Getter
@Setter
@EqualsAndHashCode
public class FiltroCreditoContribuinteDTO {
	
	@NotNull
	@Caption("Entidade")
	private Long entidade;
	
	private String exercicio;
	
	private String credito;
	
	private String lote;
	
	private String exercicioLote;
	
	private Long tipoCadastro;
	
	private String cadastroGeral;
	
	private String exercicioDebito;
	
	private String divida;
	
	private String subDivida;
	
	private LocalDate dataMovimento;
	
	private LocalDate dataPagamento;
	
	private Long contaBancaria;
	
	/**
	 * The spaces on both sides keep each appended condition apart from the text before it.
	 */
	private static final String AND = " and ";
	
	/**
	 * Builds a subquery over credit items joined to their debt installments. Its where line
	 * compares items to the alias credito, so the text only works nested in a query that defines
	 * that alias, as buildFiltro does. With only tipoCadastro 3 set, it ends in "= credito  and
	 * debitoParcelaTributo.tipoCadastro = 3".
	 */
	public String buildFiltroDebito() {
			
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(" select itens ") 
			.append(" from CreditoContribuinteItem itens ")
			.append(" join itens.debitoParcelaTributo debitoParcelaTributo ")
			.append(" where itens.creditoContribuinte = credito ");
		
		if(Objects.nonNull(tipoCadastro)) 
			stringBuilder.append(AND).append(String.format("debitoParcelaTributo.tipoCadastro = %d", tipoCadastro));
	
		if(StringUtils.isNotBlank(cadastroGeral)) 
			stringBuilder.append(AND).append(MultiValueFilter.generateFilters(cadastroGeral, "debitoParcelaTributo.cadastroGeral"));
		
		if(StringUtils.isNotBlank(exercicioDebito)) 
			stringBuilder.append(AND).append(MultiValueFilter.generateFilters(exercicioDebito, "debitoParcelaTributo.exercicio"));
			
		if(StringUtils.isNotBlank(divida)) 
			stringBuilder.append(AND).append(MultiValueFilter.generateFilters(divida, "debitoParcelaTributo.divida"));
		
		if(StringUtils.isNotBlank(subDivida)) 
			stringBuilder.append(AND).append(MultiValueFilter.generateFilters(subDivida, "debitoParcelaTributo.subDivida"));
		
		return stringBuilder.toString();
	}

	/**
	 * Checks the same five fields buildFiltroDebito reads. As a result, credits are limited to
	 * those with matching items only when a debt field is filled.
	 */
	private Boolean hasFiltroDebito() {
		return StringUtils.isNotBlank(exercicioDebito)
				|| Objects.nonNull(tipoCadastro)
				|| StringUtils.isNotBlank(cadastroGeral)
				|| StringUtils.isNotBlank(divida)
				|| StringUtils.isNotBlank(subDivida);
	}
	
	private Boolean hasFiltroDatas() {
		return  Objects.nonNull(dataMovimento) 
				|| Objects.nonNull(dataPagamento);
	}
	
	/**
	 * Each condition carries its own leading AND, so buildFiltro appends the result directly. The
	 * result is empty when neither date is set.
	 */
	private String buildFiltroDatas() {
		
		StringBuilder stringBuilder = new StringBuilder();
		
		if(Objects.nonNull(dataMovimento))
			stringBuilder.append(AND).append("credito.dataMovimento = :dataMovimento");
		
		if(Objects.nonNull(dataPagamento))
			stringBuilder.append(AND).append("credito.dataPagamento = :dataPagamento");
		
		return stringBuilder.toString();
	}
	
	public String buildFiltro() {
		
		StringBuilder stringBuilder = new StringBuilder();
		// Later conditions are all prefixed with AND, so this fixed first condition keeps the text
		// valid. For entidade 7, it starts with " credito.id.entidade = 7".
		stringBuilder.append(String.format(" credito.id.entidade = %d", entidade));
		
		if(StringUtils.isNotBlank(exercicio)) 
			stringBuilder.append(AND).append(MultiValueFilter.generateFilters(exercicio, "credito.id.exercicio"));
		
		if(StringUtils.isNotBlank(credito)) 
			stringBuilder.append(AND).append(MultiValueFilter.generateFilters(credito, "credito.id.creditoContribuinte"));
		
		if(StringUtils.isNotBlank(lote)) 
			stringBuilder.append(AND).append(MultiValueFilter.generateFilters(lote, "credito.lote.id.lote"));
		
		if(StringUtils.isNotBlank(exercicioLote)) 
			stringBuilder.append(AND).append(MultiValueFilter.generateFilters(exercicioLote, "credito.lote.id.exercicio"));
		
		if(Objects.nonNull(contaBancaria))
			stringBuilder.append(AND).append(String.format("contaBancaria.id = %d", contaBancaria));
			
		if(hasFiltroDatas()) 
			stringBuilder.append(buildFiltroDatas());
		
		if(hasFiltroDebito()) 
			stringBuilder.append(AND).append(" exists ( ").append(buildFiltroDebito()).append(" ) ");
			
		return stringBuilder.toString();
	}

	/**
	 * The keys match the :dataMovimento and :dataPagamento placeholders and use the same null
	 * checks as buildFiltroDatas. Each placeholder in the clause therefore has one entry, and the
	 * map is empty when no date is set.
	 */
	public Map<String, LocalDate> getFiltroDatas() {
		
		final Map<String, LocalDate> filtros = new HashMap<>();
		if(Objects.nonNull(dataMovimento))
			filtros.put("dataMovimento", dataMovimento);
		
		if(Objects.nonNull(dataPagamento))
			filtros.put("dataPagamento", dataPagamento);

		return filtros;
	}
}
