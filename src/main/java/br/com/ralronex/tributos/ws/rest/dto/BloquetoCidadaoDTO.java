/*
 * Carries one bloqueto to a REST client. The static from copies the entity's id, due date, value,
 * barcode and Pix QR data, and card payment link into a new instance. Lombok's @Data supplies the
 * accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.ws.rest.dto;

import br.com.ralronex.tributos.domain.Bloqueto;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class BloquetoCidadaoDTO {

    private LocalDate dataVencimento;

    private String urlImpressao;

    private String codigoBarras;

    private byte[] codigoBarrasImagem;

    private BigDecimal valorBloqueto;

    private String textoQrCodePix;

    private byte[] qrCodePixImagem;

    private String linkPagamentoCartao;

    private Long idBloqueto;

    private Boolean pagamentoCartaoDisponivel;

    /**
     * Builds a fresh DTO field by field from the entity. urlImpressao and
     * pagamentoCartaoDisponivel are not copied and stay null until a caller sets them.
     */
    public static BloquetoCidadaoDTO from(final Bloqueto bloqueto) {
        BloquetoCidadaoDTO bloquetoCidadaoDTO = new BloquetoCidadaoDTO();
        bloquetoCidadaoDTO.setIdBloqueto(bloqueto.getId());
        bloquetoCidadaoDTO.setDataVencimento(bloqueto.getDataVencimento());
        // codigoBarras receives the entity's linha digitável, not a separate barcode value.
        bloquetoCidadaoDTO.setCodigoBarras(bloqueto.getLinhaDigitavel());
        bloquetoCidadaoDTO.setCodigoBarrasImagem(bloqueto.getCodigoBarrasImagem());
        bloquetoCidadaoDTO.setValorBloqueto(bloqueto.getValorBloqueto());
        bloquetoCidadaoDTO.setTextoQrCodePix(bloqueto.getTextoQrCode());
        bloquetoCidadaoDTO.setQrCodePixImagem(bloqueto.getQrCodeImagem());
        bloquetoCidadaoDTO.setLinkPagamentoCartao(bloqueto.getLinkPagamentoCartao());
        return bloquetoCidadaoDTO;
    }
}
