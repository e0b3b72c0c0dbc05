/*
 * Holds one violation from a Pix QR code error response.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.itau;

import lombok.Data;

@Data
public class QrCodePixItauErroViolacoesDto {

    private String propriedade;

    private String razao;

    private String valor;

}
