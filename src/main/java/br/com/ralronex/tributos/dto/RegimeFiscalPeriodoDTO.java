/*
 * Carries the same fiscal-regime period as the change DTO, but embeds the regime as a nested
 * RegimeFiscalDTO built by RegimeFiscalDTO.of. Lombok supplies the accessors, equality, toString
 * and no-argument constructor.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.mobiliario.RegimeFiscalPeriodo;

import java.time.LocalDate;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class RegimeFiscalPeriodoDTO {
	private RegimeFiscalDTO regimeFiscal;
	private Long controlePrefeitura;
	private LocalDate dataInicial;
	private LocalDate dataFinal;
	private String processo;
	private Long status;
	private Long numeroOpcao;

	public static RegimeFiscalPeriodoDTO from(RegimeFiscalPeriodo regime) {
		RegimeFiscalPeriodoDTO dto = new RegimeFiscalPeriodoDTO();
		// Unlike the change DTO, this stores the regime as a converted nested DTO rather than as
		// an id. When the regime is absent, the field simply stays null.
		Optional.ofNullable(regime.getRegimeFiscal()).ifPresent(regimeFiscal -> dto.setRegimeFiscal(RegimeFiscalDTO.of(regimeFiscal)));
		Optional.ofNullable(regime.getDataFinal()).ifPresent(dto::setDataFinal);
		Optional.ofNullable(regime.getDataInicial()).ifPresent(dto::setDataInicial);
		Optional.ofNullable(regime.getProcesso()).ifPresent(dto::setProcesso);
		Optional.ofNullable(regime.getStatus()).ifPresent(dto::setStatus);
		Optional.ofNullable(regime.getNumeroOpcao()).ifPresent(dto::setNumeroOpcao);
		Optional.ofNullable(regime.getRegimeFiscal()).ifPresent(regimeFiscalEntity -> {
			RegimeFiscalDTO.of(regimeFiscalEntity);
		});
		return dto;
	}

}
