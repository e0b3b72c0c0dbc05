/*
 * Batch cancellation request carrying a lot id, a list of CDA ids and the situation they are
 * given.
 */
package br.com.ralronex.tributos.dto.documento.cda;

import br.com.ralronex.tributos.dto.documento.SituacaoDocumentoDTO;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CancelamentoCdaEmLoteDTO {

	private Long idLote;

	private List<Long> idsCda;

	@Valid
	@NotNull(message = "Situação é obrigatória")
	private SituacaoDocumentoDTO situacao;

}
