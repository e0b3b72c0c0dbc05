/*
 * Groups a discount modality code, a list of dated discount entries and a string value into one
 * object. Lombok supplies accessors, a builder and constructors, and Jackson leaves out null
 * fields.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.cef;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class DescontoCobrancaPixCefDTO {
    private Integer modalidade;
    /**
     * Each entry carries its own date and value as strings. A null list is omitted from the JSON.
     */
    private List<DescontoDataFixaCobrancaPixCefDTO> descontoDataFixa;
    private String valorPerc;
}
