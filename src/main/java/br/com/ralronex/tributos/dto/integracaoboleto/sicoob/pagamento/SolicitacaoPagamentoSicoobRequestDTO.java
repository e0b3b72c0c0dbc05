/*
 * Builds the request body that asks the bank API for payment movements on a single day, in one of
 * two layouts chosen by isApiV2. Null fields are left out of the JSON, so only numeroCliente or
 * numeroContrato is sent.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicoob.pagamento;

import br.com.ralronex.tributos.domain.Convenio;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SolicitacaoPagamentoSicoobRequestDTO {
	private static final String FORMATO_DATAHORA_v2 = "yyyy-MM-dd'T'HH:mm:ssXXX";
	private static final String FORMATO_DATAHORA_v3 = "yyyy-MM-dd";
	private Long numeroCliente;
	private Long numeroContrato;
	private Long tipoMovimento;
	private String dataInicial;
	private String dataFinal;

	public static SolicitacaoPagamentoSicoobRequestDTO from(Convenio convenio, LocalDate dataReferencia, boolean isApiV2) {
		var dto = new SolicitacaoPagamentoSicoobRequestDTO();
		if (isApiV2) {
			dto.setNumeroContrato(Long.valueOf(convenio.getCodigoCedente()));
		} else {
			dto.setNumeroCliente(Long.valueOf(convenio.getCodigoCedente()));
		}
		dto.setTipoMovimento(5L);
		dto.setDataInicial(getDataHoraFormatado(dataReferencia, isApiV2));
		// Start and end are the same string, so the query covers only the reference day.
		dto.setDataFinal(dto.getDataInicial());
		return dto;
	}

	/**
	 * Takes midnight of the day in São Paulo time. The v2 layout adds the time and zone offset,
	 * while v3 sends the date alone.
	 */
	public static String getDataHoraFormatado(LocalDate dataHora, boolean isApiV2) {
		return dataHora.atStartOfDay().atZone(ZoneId.of("America/Sao_Paulo"))
				.format(isApiV2 ? DateTimeFormatter.ofPattern(FORMATO_DATAHORA_v2) : DateTimeFormatter.ofPattern(FORMATO_DATAHORA_v3));
	}
}
