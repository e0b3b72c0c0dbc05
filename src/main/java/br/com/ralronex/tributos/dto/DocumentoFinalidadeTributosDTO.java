/*
 * Two static factories turn finalidade data into a plain DocumentoFinalidadeDTO, choosing by
 * argument type between a query projection and the full entity. Both return instances of the
 * parent class, not this subclass.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.DocumentoFinalidade;
import br.com.ralronex.tributos.repository.projections.DocumentoFinalidadeProjection;

public class DocumentoFinalidadeTributosDTO extends DocumentoFinalidadeDTO {

	/**
	 * The projection supplies only id and description, so the other fields keep their defaults.
	 */
	public static DocumentoFinalidadeDTO from(DocumentoFinalidadeProjection documentoFinalidade) {
		DocumentoFinalidadeDTO dto = new DocumentoFinalidadeDTO();
		dto.setId(documentoFinalidade.getId());
		dto.setDescricao(documentoFinalidade.getDescricao());
		return dto;
	}

	/**
	 * The entity overload also copies the active flag, exercise, entity and both validity fields.
	 */
	public static DocumentoFinalidadeDTO from(DocumentoFinalidade documentoFinalidade) {
		DocumentoFinalidadeDTO dto = new DocumentoFinalidadeDTO();
		dto.setId(documentoFinalidade.getId());
		dto.setAtivo(documentoFinalidade.getAtivo());
		dto.setExercicio(documentoFinalidade.getExercicio());
		dto.setEntidade(documentoFinalidade.getEntidade());
		dto.setDescricao(documentoFinalidade.getDescricao());
		dto.setValidadeDia(documentoFinalidade.getValidadeDia());
		dto.setValidadeData(documentoFinalidade.getValidadeData());
		return dto;
	}
}
