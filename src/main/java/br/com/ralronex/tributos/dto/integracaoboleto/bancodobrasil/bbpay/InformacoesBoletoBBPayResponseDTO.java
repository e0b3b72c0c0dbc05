/*
 * Holds a boleto response's typed line and barcode text in private fields with Lombok-generated
 * accessors.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
public class InformacoesBoletoBBPayResponseDTO {

    String linhaDigitavel;
    String textoCodigoBarras;

}
