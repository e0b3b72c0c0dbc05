package br.com.ralronex.tributos.dto.integracaoboleto.itau;

import br.com.ralronex.tributos.domain.Bloqueto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Objeto para passar o codigo de barras e as informacoes para gerar o qrcode
 * Pix
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class CodigoBarrasQrCodePixItauDTO {
    private Long id;
    private Long entidade;
    private String txid;

    private String codigoBarras;

    private Long idBanco;

    /**
     * Monta um objeto para passar o codigo de barras e as informacoes para gerar
     * o qrcode Pix
     * 
     * @param bloqueto Bloqueto de origem dos dados
     * @return objeto preenchido com os dados do bloqueto
     */
    public static CodigoBarrasQrCodePixItauDTO from(Bloqueto bloqueto) {
        // Throws NullPointerException if bloqueto is null. The id comes from getId, and the txid
        // and barcode are copied as they stand.
        CodigoBarrasQrCodePixItauDTO codigoBarrasQrCodePixItauDTO = new CodigoBarrasQrCodePixItauDTO();
        codigoBarrasQrCodePixItauDTO.setId(bloqueto.getId());
        codigoBarrasQrCodePixItauDTO.setEntidade(bloqueto.getEntidade());
        codigoBarrasQrCodePixItauDTO.setTxid(bloqueto.getTxidPix());
        codigoBarrasQrCodePixItauDTO.setCodigoBarras(bloqueto.getCodigoBarras());

        // This chain throws NullPointerException if the modelo, convenio or banco along the path
        // is null.
        codigoBarrasQrCodePixItauDTO.setIdBanco(bloqueto.getModeloBloqueto().getConvenio().getBanco().getId());
        return codigoBarrasQrCodePixItauDTO;
    }
}
