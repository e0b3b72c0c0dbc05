/*
 * Converts a fiscal regime period into a flat transfer object that pairs the regime's id,
 * description and MEI flag with the period's start and end dates, using the setters Lombok @Data
 * generates.
 */
package br.com.ralronex.tributos.dto.integracaobranef;

import br.com.ralronex.tributos.domain.mobiliario.RegimeFiscalPeriodo;

import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;

/**
 * The DTO RegimeFiscalBranefDTO.
 */
@Data
public class RegimeFiscalBranefDTO {
    private Long codigoRegimeFiscal;

    private String regimeFiscal;

    private LocalDate dataInicio;

    private LocalDate dataFim;

    private Boolean mei;

    public static Optional<RegimeFiscalBranefDTO> from(RegimeFiscalPeriodo periodo) {
        // A period whose regime is null yields an empty Optional rather than a DTO with blank
        // regime fields; periodo itself must be non-null or this call throws.
        return Optional.ofNullable(periodo.getRegimeFiscal())
                .map(regimeFiscal -> {
                    RegimeFiscalBranefDTO dto = new RegimeFiscalBranefDTO();
                    dto.setCodigoRegimeFiscal(regimeFiscal.getId());
                    dto.setRegimeFiscal(regimeFiscal.getDescricao());
                    dto.setMei(regimeFiscal.getMei());
                    dto.setDataInicio(periodo.getDataInicial());
                    dto.setDataFim(periodo.getDataFinal());
                    return dto;
                });

    }
}
