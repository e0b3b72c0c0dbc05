/*
 * Builds the response sent back after a debit is generated, copying the boleto's id, barcode,
 * amount, due date and Pix copy-paste text from a Bloqueto and adding a URL given by the caller.
 */
package br.com.ralronex.tributos.dto.integracaobranef;

import br.com.ralronex.tributos.domain.Bloqueto;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class GerarDebitoBranefResponseDTO {

    private Long idBoleto;
    private String codigoBarras;
    private String url;
    private BigDecimal valor;
    private LocalDate vencimento;
    private String pixCopiaCola;

    /**
     * The url is taken from the caller, not from the bloqueto; a null bloqueto throws
     * NullPointerException.
     */
    public static GerarDebitoBranefResponseDTO of(final Bloqueto bloqueto, final String url) {
        final GerarDebitoBranefResponseDTO dto = new GerarDebitoBranefResponseDTO();
        dto.setIdBoleto(bloqueto.getId());
        dto.setCodigoBarras(bloqueto.getCodigoBarras());
        dto.setUrl(url);
        dto.setValor(bloqueto.getValorBloqueto());
        dto.setVencimento(bloqueto.getDataVencimento());
        dto.setPixCopiaCola(bloqueto.getTextoQrCode());
        return dto;
    }

}
