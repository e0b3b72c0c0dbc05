/*
 * Maps the CNAE links of a CadastroMobiliario into JSON entries with PascalCase keys. Nulls from
 * the domain objects become absent fields, because NON_NULL drops them from the output. Dates are
 * written as day-month-year text.
 */
package br.com.ralronex.tributos.dto.webiss;

import br.com.ralronex.tributos.domain.Cnae;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioCnae;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class CnaeWebIssDTO {

    /**
     * This is text built from the CNAE id rather than the id object, so a numeric id is written as
     * a quoted string.
     */
    @JsonProperty(value = "Codigo")
    private String codigo;

    /**
     * READ_ONLY means Jackson writes this date when serializing but ignores it when reading input.
     * That makes the builder mappers the only source of the value.
     */
    @JsonProperty(value = "DataInclusao", access = JsonProperty.Access.READ_ONLY)
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "dd-MM-yyyy")
    private LocalDate dataInclusao;

    @JsonProperty(value = "DataExclusao", access = JsonProperty.Access.READ_ONLY)
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "dd-MM-yyyy")
    private LocalDate dataExclusao;

    /**
     * This is a boxed Boolean so that a null principal flag carries through and is omitted instead
     * of defaulting to false.
     */
    @JsonProperty(value = "IndicaPrincipal")
    private Boolean indicaPrincipal;

    /**
     * A null register, or a null link collection, gives an empty list instead of an exception. The
     * result comes from Stream.toList, so callers cannot modify it.
     */
    public static List<CnaeWebIssDTO> from(CadastroMobiliario cadastroMobiliario) {
        return Optional.ofNullable(cadastroMobiliario)
                .map(CadastroMobiliario::getCadastroMobiliarioCnaes)
                .orElse(Collections.emptyList()).stream().map(CnaeWebIssDTO::fromMobiliarioCnaes).toList();
    }

    /**
     * Each field is null-guarded on its own. A null link or CNAE leaves Codigo null, and it is
     * then omitted. Codigo is getId turned into text.
     */
    public static CnaeWebIssDTO fromMobiliarioCnaes(CadastroMobiliarioCnae cadastroMobiliarioCnae) {

        return CnaeWebIssDTO.builder()
                .codigo(Optional.ofNullable(cadastroMobiliarioCnae)
                        .map(CadastroMobiliarioCnae::getCnae)
                        .map(Cnae::getId).map(Object::toString).orElse(null)
                )
                .dataInclusao(Optional.ofNullable(cadastroMobiliarioCnae)
                        .map(CadastroMobiliarioCnae::getDataInicio).orElse(null)
                )
                .dataExclusao(Optional.ofNullable(cadastroMobiliarioCnae)
                        .map(CadastroMobiliarioCnae::getDataFim).orElse(null)
                )
                .indicaPrincipal(Optional.ofNullable(cadastroMobiliarioCnae).map(CadastroMobiliarioCnae::getCnaePrincipal).orElse(null))
                .build();
    }
}
