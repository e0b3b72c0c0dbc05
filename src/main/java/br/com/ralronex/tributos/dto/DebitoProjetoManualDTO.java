/*
 * Carries the input for manually generating a project's debt. It holds the fiscal year, project
 * key, registry, debt type, dates, installments, amount and formula lists, and Lombok's @Data
 * generates its accessors.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.domain.projeto.Projeto;
import br.com.ralronex.tributos.domain.projeto.ProjetoPK;
import br.com.ralronex.tributos.dto.projeto.CalculoProjetoDTO;
import br.com.ralronex.tributos.dto.projeto.TipoGeracaoDebitoProjeto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 
 * DTO para geração do débito relacionado do projeto, para a opção de manual
 *
 */

@Data
public class DebitoProjetoManualDTO {

	private Long exercicio;
	private ProjetoPK projetoId;

	private TipoCadastro tipoCadastro;
	private Long cadastroGeral;

	private Long divida;

	private Tributo tributo;

	private LocalDate dataVencimento;
	private LocalDate dataLancamento;
	private Long numeroParcelas;

	private BigDecimal valor;

	private String observacao;

	/**
	 * Both formula lists start empty, so a freshly built instance never returns null for them.
	 */
	private List<CalculoProjetoDTO> formulasProjeto = new ArrayList<>();
	private List<CalculoProjetoDTO> formulas = new ArrayList<>();

	/**
	 * Kept out of JSON, so the loaded project entity is neither read from nor written to the
	 * request body.
	 */
	@JsonIgnore
	private Projeto projetoEntity;
	
	private TipoGeracaoDebitoProjeto tipoGeracao;
}
