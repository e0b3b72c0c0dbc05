/*
 * Pairs a carnê identifier with a target situation plus an optional return reason and note. Only
 * the situation is required, and Lombok generates accessors, equality and toString.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.enums.MotivoDevolucao;
import br.com.ralronex.tributos.enums.SituacaoCarne;

import java.io.Serializable;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class AtualizaSituacaoCarneDTO implements Serializable {
	
	@Valid
	private CarneIdDTO carneIdDTO;
	
	@NotNull(message = "Situação do carnê é obrigatório")
	private SituacaoCarne situacaoCarne;
	
	private MotivoDevolucao motivoDevolucao;
	
	private String observacaoDevolucao;

}
