/*
 * Holds one document item's data as a mutable bean: identifying numbers, permit and occupancy
 * details, and parallel covered and uncovered area figures, with Lombok generating accessors,
 * equality, hashing and text output.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Generated equals and hashCode use every field, so changing a field of an instance stored in a
 * HashSet or used as a HashMap key makes it unfindable.
 */
@Setter
@Getter
@EqualsAndHashCode
@ToString
public class DocumentoCertidaoItemDTO {

	private Long entidade;
	private Long exercicio;
	private Long tipoDocumento;
	private Long documento;
	private Long sequencia;
	private BigDecimal area;
	private Long idTipoConstrucao;
	private LocalDate dataAprovacao;
	private Long anoAlvara;
	private Long anoHabitese;
	/**
	 * Boolean wrappers may be null, distinct from false; unboxing a null from getRegular or
	 * getAtualizado throws NullPointerException.
	 */
	private Boolean regular;
	private LocalDate expedicao;
	private String numeroAlvara;
	private String numeroHabitese;
	private Long idUtilizacao;
	private Boolean atualizado;
	private BigDecimal areaFiscalizada;
	private Long idTipoSegmento;
	private Long situacao;
	private String situacaoDesc;
	private LocalDate dataHabitese;
	/**
	 * Generated equality compares these with BigDecimal.equals, which counts scale, so items
	 * holding 1.0 and 1.00 are unequal.
	 */
	private BigDecimal areaCoberta;
	private BigDecimal areaCobertaAprovada;
	private BigDecimal areaCobertaConcluida;
	private BigDecimal areaCobertaRenovar;
	private BigDecimal areaCobertaParcial;
	private BigDecimal areaCobertaAcumulada;
	private BigDecimal areaCobertaAConcluir;
	private BigDecimal areaCobertaExistente;
	private BigDecimal areaCobertaDemolida;
	private BigDecimal areaCobertaRemanescente;
	private BigDecimal areaDescoberta;
	private BigDecimal areaDescobertaAprovada;
	private BigDecimal areaDescobertaConcluida;
	private BigDecimal areaDescobertaRenovar;
	private BigDecimal areaDescobertaParcial;
	private BigDecimal areaDescobertaAcumulada;
	private BigDecimal areaDescobertaAConcluir;
	private BigDecimal areaDescobertaExistente;
	private BigDecimal areaDescobertaDemolida;
	private BigDecimal areaDescobertaRemanescente;
	private Long codigo;
	private Long idRespostaSegmentoPadrao;
	private Long anoConstrucao;
}
