/*
 * Carries one occurrence from a CDA item/installment update out to callers; the static from copies
 * the five values of an AtualizaItensParcelasCdaOcorrencia into a new instance through the Lombok
 * setters.
 */
package br.com.ralronex.tributos.dto.documento.cda;

import br.com.ralronex.tributos.domain.documento.cda.AtualizaItensParcelasCdaOcorrencia;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
public class AtualizaItensParcelasCdaOcorrenciaDTO {

	private Long idDocumento;

	private Long numeroCda;

	private Long exercicioCda;

	private String tipoOcorrencia;

	private String mensagem;

	public static AtualizaItensParcelasCdaOcorrenciaDTO from(AtualizaItensParcelasCdaOcorrencia ocorrencia) {
		AtualizaItensParcelasCdaOcorrenciaDTO dto = new AtualizaItensParcelasCdaOcorrenciaDTO();
		dto.setIdDocumento(ocorrencia.getIdDocumento());
		// The document's number and year are stored in the CDA-named fields.
		dto.setNumeroCda(ocorrencia.getNumeroDocumento());
		dto.setExercicioCda(ocorrencia.getExercicioDocumento());
		dto.setTipoOcorrencia(ocorrencia.getTipoOcorrencia());
		dto.setMensagem(ocorrencia.getMensagem());
		return dto;
	}
}
