/*
 * Request naming the document, entity and year of a document whose items and installments are
 * updated, plus the reference date used; from builds one from a Documento.
 */
package br.com.ralronex.tributos.dto.documento.cda;

import br.com.ralronex.tributos.domain.Documento;

import java.time.LocalDate;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class AtualizaItensParcelasDTO {

	@NotNull
	private Long documento;

	@NotNull
	private Long entidade;

	@NotNull
	private Long exercicio;

	/**
	 * Defaults to the date at construction; from overwrites it with its argument as given, so a
	 * null argument leaves it null.
	 */
	private LocalDate dataReferencia = LocalDate.now();

	public static AtualizaItensParcelasDTO from (Documento documento, LocalDate dataReferencia) {
		var atualizaItensParcelasDTO = new AtualizaItensParcelasDTO();
		atualizaItensParcelasDTO.setDocumento(documento.getDocumento());
		atualizaItensParcelasDTO.setEntidade(documento.getEntidade());
		atualizaItensParcelasDTO.setExercicio(documento.getExercicio());
		atualizaItensParcelasDTO.setDataReferencia(dataReferencia);
		return atualizaItensParcelasDTO;
	}

}
