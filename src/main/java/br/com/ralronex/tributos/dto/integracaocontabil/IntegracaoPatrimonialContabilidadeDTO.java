/*
 * Lombok-generated data holder for one patrimonial accounting integration: date, status, entity,
 * exercise, its items, and request and reversal audit data.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class IntegracaoPatrimonialContabilidadeDTO {

	private Long id;

	private LocalDate dataMovimento;

	private SituacaoIntegracaoContabil situacaoIntegracaoPatrimonial;

	private Long entidade;

	private Long exercicio;

	/**
	 * Starts empty, so callers can append items without a null check.
	 */
	private List<ItemIntegracaoPatrimonialContabilidadeDTO> itens = new ArrayList<>();

	private LocalDateTime dataSolicitacaoIntegracao;

	private String usuarioCpfCnpjIntegracao;

	private LocalDateTime dataEstornoIntegracao;

	private String usuarioCpfCnpjEstornoIntegracao;

}
