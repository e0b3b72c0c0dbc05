/*
 * Holds a summary of one accounting integration entry: its id, situation and date.
 * PagamentoLoteIntegracaoDTO collects these into its integracoesInfo list.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.domain.integracaocontabil.LoteIntegracaoContabil;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoIntegracaoContabil;

import java.time.LocalDate;

import lombok.Data;

@Data
public class PagamentoLoteIntegracaoInfoDTO {
	private Long idLoteIntegracaoContabil;
	private SituacaoIntegracaoContabil situacaoIntegracaoContabil;
	private LocalDate data;

	public static PagamentoLoteIntegracaoInfoDTO from(LoteIntegracaoContabil l){
		PagamentoLoteIntegracaoInfoDTO dto = new PagamentoLoteIntegracaoInfoDTO();
		dto.setIdLoteIntegracaoContabil(l.getId());
		dto.setSituacaoIntegracaoContabil(l.getSituacaoIntegracaoContabil());
		// The date shown is the entry's batch date.
		dto.setData(l.getDataLote());

		return dto;
	}
}
