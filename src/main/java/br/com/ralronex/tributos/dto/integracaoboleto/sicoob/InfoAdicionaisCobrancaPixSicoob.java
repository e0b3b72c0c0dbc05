/*
 * Holds one name/value pair of extra information for a Pix charge. Both parts must be non-empty,
 * and null fields are left out of the JSON.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicoob;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Arrays;
import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class InfoAdicionaisCobrancaPixSicoob {

    @NotEmpty(message = "O nome do campo adicional deve ser informado")
    private String nome;
    @NotEmpty(message = "O valor do campo adicional deve ser informado")
    private String valor;

    /**
     * Returns a fixed-size list holding only this entry; calling add on it throws
     * UnsupportedOperationException.
     */
    public List<InfoAdicionaisCobrancaPixSicoob> toList() {
        return Arrays.asList(this);
    }
}
