/*
 * Buffers lines, splitting text at each line break and every 110 characters, and lays them out
 * only in bytes(): 13 points apart, starting a new A4 page when the next line would fall below the
 * 40-point margin, one blank page if none were added.
 */
package br.com.ralronex.stubs.relatorios;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/** A plain A4 PDF of titled blocks of text lines (PDFBox), which the report stand-ins print. */
final class PlainPdf {

    private static final float MARGIN = 40;
    private static final float LEADING = 13;
    private static final int COLUMNS = 110;

    private final List<Object[]> lines = new ArrayList<>();

    void title(String text) {
        lines.add(new Object[] {PDType1Font.HELVETICA_BOLD, 11f, text});
    }

    void line(String text) {
        for (String part : text.split("\\R")) {
            while (part.length() > COLUMNS) {
                lines.add(new Object[] {PDType1Font.HELVETICA, 9f, part.substring(0, COLUMNS)});
                part = part.substring(COLUMNS);
            }
            lines.add(new Object[] {PDType1Font.HELVETICA, 9f, part});
        }
    }

    byte[] bytes() {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPageContentStream content = null;
            float y = 0;
            for (Object[] line : lines) {
                if (content == null || y < MARGIN) {
                    if (content != null) {
                        content.close();
                    }
                    PDPage page = new PDPage(PDRectangle.A4);
                    document.addPage(page);
                    content = new PDPageContentStream(document, page);
                    y = page.getMediaBox().getHeight() - MARGIN;
                }
                content.beginText();
                content.setFont((PDFont) line[0], (Float) line[1]);
                content.newLineAtOffset(MARGIN, y);
                content.showText(latin1((String) line[2]));
                content.endText();
                y -= LEADING;
            }
            if (content != null) {
                content.close();
            } else {
                document.addPage(new PDPage(PDRectangle.A4));
            }
            document.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The standard fonts write WinAnsi: other characters become '?'. */
    private static String latin1(String text) {
        StringBuilder latin = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            latin.append(c < 256 && (c >= 32 || c == '\t') ? (c == '\t' ? ' ' : c) : '?');
        }
        return latin.toString();
    }
}
