/*
 * Embeddable composite key of six Long columns: one references the monetary-update record and five
 * identify the payment. Lombok @Data supplies field-wise equals and hashCode, and with
 * Serializable these meet what JPA requires of a composite key.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.tributos.dto.simam.AtualizacaoMonetariaCreditoDAConsultaDTO;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Data
@Embeddable
public class AtualizacaoMonetariaCreditoPagamentoReabilitadoDaId implements Serializable {

	/**
	 * Stays null after from(); the owning entity's withIdAtualizaMoneCredDaAs sets it.
	 */
	@Column(name = "idtceatualizamonecredda")
	private Long idTceAtualizaMoneCredDa;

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
	 * Copies five ids from the DTO, with estorno taken from getEstornoPagamento.
	 */
	public static AtualizacaoMonetariaCreditoPagamentoReabilitadoDaId from(AtualizacaoMonetariaCreditoDAConsultaDTO consulta) {
		return builder()
				.idPagamentoBloqueto(consulta.getIdpagamentobloqueto())
				.idDebitoParcelaReceita(consulta.getIddebitoparcelareceita())
				.entidade(consulta.getEntidade())
				.exercicio(consulta.getExercicio())
				.estorno(consulta.getEstornoPagamento())
				.build();
	}
}
