/*
 * Holds one discount entry as strings plus a nested fixed-date discount; with NON_NULL, fields
 * left unset in the builder are omitted from the JSON.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bradesco;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DescontoQrCodeBradescoDTO {

    private String valorPerc;
    private String modalidade;
    private DescontoDataFixaQrCodeBradescoDTO descontoDataFixa;
}
