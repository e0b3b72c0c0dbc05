/*
 * Builds the summary response for one cancellation batch from its entity plus a boleto count that
 * the caller supplies.
 */
package br.com.ralronex.tributos.dto.cancelamentoboleto;

import br.com.ralronex.tributos.domain.CancelamentoBoleto;
import br.com.ralronex.tributos.domain.OrigemCancelamentoBoleto;
import br.com.ralronex.tributos.domain.SituacaoCancelamentoBoleto;

import java.util.Optional;

import lombok.Data;

@Data
public class CancelamentoBoletoResponseDTO {

	private Long id;
	private String dataCancelamento;
	private String usuario;
	private Long quantidadeBoletos;
	private Boolean comErro;
	private String origem;
	private SituacaoCancelamentoBoleto situacao;
	/**
	 * Neither this field nor executionIdAtivo is set by fromEntity, so both stay null unless a
	 * caller fills them.
	 */
	private Long itensParaReprocessar;
	private Long executionIdAtivo;

	public static CancelamentoBoletoResponseDTO fromEntity(final CancelamentoBoleto cancelamentoBoleto,
	                                                       final long quantidadeBoletos) {
		var dto = new CancelamentoBoletoResponseDTO();

		dto.setId(cancelamentoBoleto.getId());
		dto.setDataCancelamento(cancelamentoBoleto.getDataCancelamento().toString());
		dto.setUsuario(cancelamentoBoleto.getUsuario());
		dto.setQuantidadeBoletos(quantidadeBoletos);
		// A null isError becomes false rather than null.
		dto.setComErro(Boolean.TRUE.equals(cancelamentoBoleto.getIsError()));
		dto.setSituacao(cancelamentoBoleto.getSituacao());

		// Origem stays null when the entity has no origin; otherwise it holds that origin's
		// description.
		Optional.ofNullable(cancelamentoBoleto.getOrigem())
				.map(OrigemCancelamentoBoleto::getDescricao)
				.ifPresent(dto::setOrigem);

		return dto;
	}

}
