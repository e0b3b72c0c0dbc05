/*
 * Composite key of six Long columns for the entity ArrecadacaoCreditoPagamentoReabilitado. from
 * copies five of them from a consulta DTO and leaves idTceArrTipoCredito null for the entity to
 * fill in later.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.tributos.dto.simam.ArrecadacaoCreditoConsultaDTO;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok's equals and hashCode compare all six fields, and the entity's key-based equality relies
 * on them.
 */
@Embeddable
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ArrecadacaoCreditoPagamentoReabilitadoId implements Serializable {

	@Column(name = "idtcearrtipocredito")
	private Long idTceArrTipoCredito;
	
	@Column(name = "idpagamentobloqueto")
	private Long idPagamentoBloqueto;
	
	@Column(name = "iddebitoparcelareceita")
	private Long idDebitoParcelaReceita;
	
	@Column(name = "entidade")
	private Long entidade;

	@Column(name = "exercicio")
	private Long exercicio;

	@Column(name = "estorno")
	private Long estorno;

	/**
	 * Fields the builder is not given start as null, so idTceArrTipoCredito stays null here;
	 * estorno takes the DTO's estornoPagamento value.
	 */
	public static ArrecadacaoCreditoPagamentoReabilitadoId from(ArrecadacaoCreditoConsultaDTO consulta) {
		return builder()
			.idPagamentoBloqueto(consulta.getIdPagamentoBloqueto())
			.idDebitoParcelaReceita(consulta.getIdDebitoParcelaReceita())
			.entidade(consulta.getEntidade())
			.exercicio(consulta.getExercicio())
			.estorno(consulta.getEstornoPagamento())
			.build();
	}

}
