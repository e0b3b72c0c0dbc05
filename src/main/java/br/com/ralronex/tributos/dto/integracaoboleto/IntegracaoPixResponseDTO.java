/*
 * Holds QR code text and a transaction id, both read through Lombok getters and written through
 * setters.
 */
package br.com.ralronex.tributos.dto.integracaoboleto;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@NoArgsConstructor
public class IntegracaoPixResponseDTO {

    private String textoQrCode;

    @Setter
    private String txid;

    /**
     * Hand-written setter with the same effect as a Lombok one.
     */
    public void setTextoQrCode(String textoQrCode) {
        this.textoQrCode = textoQrCode;
    }

}
