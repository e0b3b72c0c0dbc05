/*
 * Turns an installment-plan reversal record into a flat row with its id, date, reason, user and
 * reversed flag. Lombok's @Data generates the accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import br.com.ralronex.tributos.domain.parcelamento.EstornoParcelamento;

import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoParcelamentoRowDTO {

	private Long id;
	private LocalDate dataEstorno;
	private String motivo;
	private String usuario;
	private Boolean estornado;

	/**
	 * Copies each field one to one. A null argument throws NullPointerException.
	 */
	public static EstornoParcelamentoRowDTO from(EstornoParcelamento estornoParcelamento) {
		final EstornoParcelamentoRowDTO rowDto = new EstornoParcelamentoRowDTO();
		rowDto.setDataEstorno(estornoParcelamento.getDataEstorno());
		rowDto.setMotivo(estornoParcelamento.getMotivo());
		rowDto.setUsuario(estornoParcelamento.getUsuario());
		rowDto.setEstornado(estornoParcelamento.getEstornado());
		rowDto.setId(estornoParcelamento.getId());
		return rowDto;
	}
}
