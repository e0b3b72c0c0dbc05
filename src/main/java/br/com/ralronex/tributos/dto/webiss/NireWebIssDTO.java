/*
 * Builds a NIRE payload from a Pessoa for Jackson, written under the keys Numero and Data, with
 * null fields left out of the output.
 */
package br.com.ralronex.tributos.dto.webiss;

import br.com.ralronex.tributos.domain.Pessoa;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@Builder
public class NireWebIssDTO {

    @JsonProperty("Numero")
    private String numero;
    /**
     * READ_ONLY makes Jackson write Data when serializing but ignore it when reading. The value is
     * formatted as a two-digit day, a two-digit month and a four-digit year, joined by hyphens.
     */
    @JsonProperty(value = "Data", access = JsonProperty.Access.READ_ONLY)
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "dd-MM-yyyy")
    private LocalDate data;

    /**
     * A null pessoa or a null NIRE yields a null numero, and data is always set to null, so
     * NON_NULL can leave both keys out of the JSON.
     */
    public static NireWebIssDTO from(Pessoa pessoa) {
        return NireWebIssDTO.builder()
                .numero(Optional.ofNullable(pessoa)
                        .map(Pessoa::getNire)
                        .orElse(null)
                )
                .data(null)
                .build();
    }
}
