/*
 * Holds a due date kept as text and an integer validity count after it, with Lombok builder,
 * constructors and accessors.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.cef;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CalendarioCobrancaPixCefDTO {
    private String dataDeVencimento;
    private Integer validadeAposVencimento;
}
