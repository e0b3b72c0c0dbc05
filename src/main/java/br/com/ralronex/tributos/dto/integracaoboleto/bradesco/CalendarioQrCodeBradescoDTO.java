/*
 * Calendar block for a Bradesco QR code, holding a due date and a validity after it, built with
 * Lombok's builder or constructors.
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
public class CalendarioQrCodeBradescoDTO {

    private String dataDeVencimento;
    private Integer validadeAposVencimento;

}
