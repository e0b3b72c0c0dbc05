/*
 * Holds a Pix response's QR code text and transaction id through Lombok-generated accessors.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
public class InformacoesPixBBPayResponseDTO {

    String textoQrCode;
    String txId;

}
