/*
 * Generates a Pix QR code for a boleto (Bloqueto) and returns the same object. It first checks
 * that the boleto's agreement allows Pix, and it skips the work when an image is already stored.
 * Otherwise it asks one of two bank-specific services, picked by the bank id, for the QR code
 * text. It then renders that text as a JPEG image and stores both the image and the text on the
 * boleto.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.service.integracaoboleto.bancodobrasil.IntegracaoBoletoBBService;
import br.com.ralronex.tributos.service.integracaoboleto.itau.IntegracaoBoletoItauService;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang.Validate;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class IntegracaoBoletoService {

    private final IntegracaoBoletoBBService integracaoBoletoBBService;
    private final IntegracaoBoletoItauService integracaoBoletoItauService;

    /**
     * REQUIRES_NEW runs this in its own transaction, suspending any caller's, so it commits or
     * rolls back apart from the caller.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public Bloqueto gerarQrCodePix(final Bloqueto bloqueto) {
        Validate.notNull(bloqueto);

        // Only an explicit FALSE blocks; a null flag lets generation continue.
        if (Boolean.FALSE.equals(bloqueto.getModeloBloqueto().getConvenio().getUtilizaPix())) {
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, "Integração desabilitada para o convênio.");
        }

        // A stored image means the code was already generated, so no bank is called again.
        if (Objects.nonNull(bloqueto.getCodigoQrCode())) {
            return bloqueto;
        }

        String qrCode = null;
        // Any bank id other than these two leaves qrCode null, which ends in the error below.
        if (Banco.CODIGO_BANCO_BRASIL.equals(bloqueto.getModeloBloqueto().getConvenio().getBanco().getId())) {
            qrCode = this.integracaoBoletoBBService.gerarQrCodePix(bloqueto);
        } else if (Banco.CODIGO_BANCO_ITAU.equals(bloqueto.getModeloBloqueto().getConvenio().getBanco().getId())) {
            qrCode = this.integracaoBoletoItauService.gerarQrCodePix(bloqueto);
        }

        // Null here also covers a bank service that returned null, which reports the same "not
        // implemented" message.
        if (Objects.nonNull(qrCode)) {
            final byte[] imagemQrCode = this.gerarImagemQrCodePix(qrCode);
            // Image and text are set together; the image alone is what the early return above
            // checks.
            bloqueto.setCodigoQrCode(imagemQrCode);
            bloqueto.setTextoQrCode(qrCode);
        } else {
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, "Integração não implementada para o banco "
                    + bloqueto.getModeloBloqueto().getConvenio().getBanco().getDescricao());
        }

        return bloqueto;
    }

    private byte[] gerarImagemQrCodePix(final String descricao) {
        try {
            final Map hintMap = new HashMap<>();
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
            final BitMatrix matrix = new MultiFormatWriter()
                    .encode(new String(descricao.getBytes("UTF-8"), "UTF-8"), BarcodeFormat.QR_CODE, 300, 300, hintMap);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            MatrixToImageWriter.writeToStream(matrix, "jpg", out);
            return out.toByteArray();
        } catch (final Exception e) {
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

}
