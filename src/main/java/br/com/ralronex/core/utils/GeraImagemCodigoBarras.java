package br.com.ralronex.core.utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.ITFWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Draws a bank slip bar code (interleaved 2 of 5, the FEBRABAN standard) as a PNG image.
 */
public final class GeraImagemCodigoBarras {

    private static final int WIDTH = 600;
    private static final int HEIGHT = 60;

    private GeraImagemCodigoBarras() {
    }

    /** The PNG bytes of the bar code of the digits given; null or blank gives null. */
    public static byte[] getImagemAsPNG(String codigoBarras) {
        if (codigoBarras == null || codigoBarras.isBlank()) {
            return null;
        }
        try {
            BitMatrix matrix = new ITFWriter().encode(codigoBarras.trim(), BarcodeFormat.ITF, WIDTH, HEIGHT);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            MatrixToImageWriter.writeToStream(matrix, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
