/*
 * Carries two string fields, data and valorPerc, for a fixed-date discount, with Lombok-generated
 * accessors and builder.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bradesco;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class DescontoDataFixaQrCodeBradescoDTO {
    private String data;
    private String valorPerc;
}
