/*
 * Data holder for one name/value extra-info pair in the Pix request, with Lombok builder and
 * accessors.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicredi;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class InfoAdicionaisPixSicrediDTO {

    private String nome;
    private String valor;

    /**
     * Arrays.asList wraps only this instance in a fixed-size list, so add or remove on it throws.
     */
    public List<InfoAdicionaisPixSicrediDTO> toList() {
        return Arrays.asList(this);
    }
}
