/*
 * Names the documents and the batch whose items are updated, the source of the update and a
 * reference date.
 */
package br.com.ralronex.tributos.dto.documento.cda;

import br.com.ralronex.tributos.domain.documento.cda.OrigemAtualizacaoItens;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class AtualizaItensEmLoteDTO {

	private List<Long> idsDocumentos = new ArrayList<>();
	private Long idLote;

	private OrigemAtualizacaoItens origemAtualizacao;
	/**
	 * Defaults to the date the object is built, in the JVM's default time zone; the id list starts
	 * empty, not null.
	 */
	private LocalDate dataReferencia = LocalDate.now();
}
