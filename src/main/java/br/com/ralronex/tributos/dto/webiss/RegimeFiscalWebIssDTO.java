/*
 * Builds a JSON view of a registration's current fiscal regime. The static factory picks one open
 * regime period from a CadastroMobiliario and copies its description and dates into the DTO.
 * Jackson then writes the DTO with null fields left out and dates as day-month-year strings.
 */
package br.com.ralronex.tributos.dto.webiss;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.RegimeFiscal;
import br.com.ralronex.tributos.domain.mobiliario.RegimeFiscalPeriodo;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;
import java.util.Comparator;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import static java.util.Collections.emptyList;
import static java.util.Objects.isNull;
import static java.util.Optional.ofNullable;

@Builder
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RegimeFiscalWebIssDTO {

    @JsonProperty("Descricao")
    @Getter
    @Setter
    private String descricao;

    /**
     * READ_ONLY makes Jackson write this date when serializing but ignore it when reading JSON;
     * for example, 5 March 2024 is written as "05-03-2024".
     */
    @JsonProperty(value = "DataInicio",
            access = JsonProperty.Access.READ_ONLY)
    @JsonFormat(pattern = "dd-MM-yyyy",
            shape = JsonFormat.Shape.STRING)
    @Getter
    @Setter
    private LocalDate dataInicio;

    @JsonProperty(value = "DataFim",
            access = JsonProperty.Access.READ_ONLY)
    @JsonFormat(pattern = "dd-MM-yyyy",
            shape = JsonFormat.Shape.STRING)
    @Getter
    @Setter
    private LocalDate dataFim;

    /**
     * Returns null when the registration is null or has no period whose end date is null. Among
     * the open periods, the one with the highest id wins, so with open periods 3 and 7, period 7
     * is used. A missing regime gives a null description, which is left out of the JSON. Only
     * periods with a null end date pass the filter, so dataFim always ends up null and is omitted.
     */
    public static RegimeFiscalWebIssDTO fromLastRegimeFiscal(CadastroMobiliario cadastroMobiliario) {
        return ofNullable(cadastroMobiliario)
                .map(CadastroGeral::getRegimeFiscalPeriodo)
                .orElse(emptyList())
                .stream()
                .filter(regimeFiscalPeriodo -> isNull(regimeFiscalPeriodo.getDataFinal()))
                .max(Comparator.comparing(RegimeFiscalPeriodo::getId))
                .map(regime -> RegimeFiscalWebIssDTO.builder()
                        .descricao(ofNullable(regime.getRegimeFiscal())
                                .map(RegimeFiscal::getDescricao)
                                .orElse(null))
                        .dataInicio(regime.getDataInicial())
                        .dataFim(regime.getDataFinal())
                        .build())
                .orElse(null);
    }
}
