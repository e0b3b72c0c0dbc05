/*
 * Holds one modality code plus a string value, serialized with null fields omitted. It has the
 * same shape as DescontoCobrancaPixCefDTO but without the dated list.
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
public class MultaJurosAbatimentoCobrancaPixCefDTO {
    private Integer modalidade;
    private String valorPerc;
}
