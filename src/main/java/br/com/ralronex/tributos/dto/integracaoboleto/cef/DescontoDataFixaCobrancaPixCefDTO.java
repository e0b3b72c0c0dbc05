/*
 * One dated discount entry, used inside the list of DescontoCobrancaPixCefDTO. Either string is
 * dropped from the JSON when null.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.cef;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class DescontoDataFixaCobrancaPixCefDTO {
    private String data;
    private String valorPerc;
}
