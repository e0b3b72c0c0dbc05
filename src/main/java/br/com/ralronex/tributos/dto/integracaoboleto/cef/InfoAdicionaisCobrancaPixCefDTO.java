/*
 * A named extra field for a charge. Both name and value are checked by @NotEmpty when Bean
 * Validation runs, and null fields are omitted from the JSON.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.cef;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Arrays;
import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class InfoAdicionaisCobrancaPixCefDTO {
    @NotEmpty(message = "O nome do campo adicional deve ser informado")
    private String nome;
    @NotEmpty(message = "O valor do campo adicional deve ser informado")
    private String valor;

    /**
     * Returns a fixed-size one-element list backed by an array, so calling add or remove on it
     * throws UnsupportedOperationException. The element is this object itself, not a copy.
     */
    public List<InfoAdicionaisCobrancaPixCefDTO> toList() {
        return Arrays.asList(this);
    }
}
