/*
 * Immutable record that carries an export's file name, signed download URL, export time and batch
 * job id, built from an AgendamentoRotinaExportacao.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotinaExportacao;

import java.time.LocalDateTime;

public record AgendamentoRotinaExportacaoDTO(

		String nome,
		String urlSigned,
		LocalDateTime dataProcessamento,
		Long idJob

) {
	/**
	 * The caller supplies the URL; a null batch job on the export makes the id lookup throw
	 * NullPointerException.
	 */
	public static AgendamentoRotinaExportacaoDTO from(AgendamentoRotinaExportacao agendamentoRotinaExportacao, String urlDownload) {

		return new AgendamentoRotinaExportacaoDTO(
			agendamentoRotinaExportacao.getNomeArquivo(),
				urlDownload,
				agendamentoRotinaExportacao.getDataExportacao(),
				agendamentoRotinaExportacao.getBatchJobExportacao().getId()
		);
		
	}
}
