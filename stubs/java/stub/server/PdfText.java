// Part of the stand-in for the E-Lab Navigator REST API: writes the result and support-matrix PDFs it serves
// (plain text lines on A4 pages, wrapped and paged) with PDFBox.
package stub.server;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

final class PdfText {
    private static final float MARGIN = 50;
    private static final float WIDTH = PDRectangle.A4.getWidth() - 2 * MARGIN;

    private final PDDocument mDoc = new PDDocument();
    private final PDFont mFont = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    private final PDFont mBold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
    private PDPageContentStream mStream;
    private float mY;

    PdfText title(String text) {
        return write(text, mBold, 16);
    }

    PdfText heading(String text) {
        mY -= 6;
        return write(text, mBold, 12);
    }

    PdfText line(String text) {
        return write(text, mFont, 10);
    }

    byte[] toBytes() {
        try {
            if (mStream == null) {
                newPage();
            }
            mStream.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            mDoc.save(out);
            mDoc.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private PdfText write(String text, PDFont font, float size) {
        try {
            for (String line : wrap(text.replaceAll("[^\\x20-\\x7E]", "?"), font, size)) {
                if (mStream == null || mY < MARGIN + size) {
                    newPage();
                }
                mStream.beginText();
                mStream.setFont(font, size);
                mStream.newLineAtOffset(MARGIN, mY - size);
                mStream.showText(line);
                mStream.endText();
                mY -= size * 1.4f;
            }
            return this;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void newPage() throws IOException {
        if (mStream != null) {
            mStream.close();
        }
        PDPage page = new PDPage(PDRectangle.A4);
        mDoc.addPage(page);
        mStream = new PDPageContentStream(mDoc, page);
        mY = page.getMediaBox().getHeight() - MARGIN;
    }

    private static List<String> wrap(String text, PDFont font, float size) throws IOException {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String next = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && font.getStringWidth(next) / 1000 * size > WIDTH) {
                lines.add(line.toString());
                line.setLength(0);
                line.append(word);
            } else {
                line.setLength(0);
                line.append(next);
            }
        }
        lines.add(line.toString());
        return lines;
    }
}
