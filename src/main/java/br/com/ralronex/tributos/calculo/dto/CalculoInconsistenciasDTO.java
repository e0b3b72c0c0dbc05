/*
 * Bundles a calculation's id, status, type, launch date and batch job execution with four Long
 * counts of records, inconsistencies, debit inconsistencies and carne errors, built through the
 * Lombok builder or the all-arguments constructor.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.SituacaoCalculo;
import br.com.ralronex.tributos.calculo.domain.TipoCalculo;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class CalculoInconsistenciasDTO {

	private Long id;

	private SituacaoCalculo situacao;

	private TipoCalculo tipo;

	private LocalDate dataLancamento;

	private BatchJobExecution batchJobExecutionCarne;

	private Long qtdeCadastros;

	private Long qtdeInconsistencias;

	private Long qtdeInconsistenciasDebito;

	private Long qtdeCarneComErro;

	public static CalculoInconsistenciasDTO fromCalculo(Calculo calculo) {

		return CalculoInconsistenciasDTO.builder() //
				.id(calculo.getId()) //
				.situacao(calculo.getSituacao()) //
				.tipo(calculo.getTipo()) //
				.dataLancamento(calculo.getDataLancamento()) //
				.batchJobExecutionCarne(calculo.getBatchJobExecutionCarne()) //
				.build();
	}
}
