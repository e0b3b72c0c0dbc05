/*
 * Renders a Pix text as a 300 by 300 QR code image and returns it as JPEG bytes, using ZXing with
 * medium error correction.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.core.exception.RestException;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;

public class IntegracaoPixUtil {

    public static byte[] gerarImagemQrCodePix(String pix) {
        // Null or empty input yields null instead of an image, so callers must handle a missing QR
        // code.
        if (StringUtils.isEmpty(pix)) {
            return null;
        }

        try {
            Map<EncodeHintType, ErrorCorrectionLevel> hintMap = new HashMap<>();
            // Level M lets the code be read with roughly 15 percent of it damaged, trading density
            // for robustness.
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);

            BitMatrix matrix = new MultiFormatWriter().encode(
                new String(pix.getBytes("UTF-8"), "UTF-8"),
                BarcodeFormat.QR_CODE, 300, 300, hintMap);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The format name is passed to ImageIO by MatrixToImageWriter, which writes the bit
            // matrix as a JPEG image into the in-memory stream.
            MatrixToImageWriter.writeToStream(matrix, "jpg", out);
            return out.toByteArray();

        } catch (Exception e) {
            // Any failure, from encoding the text to writing the image, becomes a RestException
            // with status 500 and the original message.
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }
}
