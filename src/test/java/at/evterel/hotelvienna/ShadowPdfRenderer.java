/*
 * Replaces PdfRenderer and its Page under Robolectric. The constructor reads the file once,
 * counting page objects and taking the first MediaBox's size, and every page opened from that
 * renderer reports that one size. Pages are made through Page's own constructor, which ShadowPage
 * intercepts to reach the renderer's shadow. Rendering and closing do nothing, so target bitmaps
 * stay blank.
 */
package at.evterel.hotelvienna;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric has no PdfRenderer (its pdfium library is native): this shadow reads the page count
 * and the first page's size from an uncompressed PDF; rendering draws nothing.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject PdfRenderer realRenderer;
    int pageCount;
    /**
     * Defaults used when no MediaBox is found.
     */
    int width = 612;
    int height = 792;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // ISO-8859-1 maps each byte to exactly one char, so binary data survives and the regexes
        // see the raw keywords.
        String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF")) throw new IOException("not a PDF");
        // The lookahead excludes /Pages, so only leaf page objects are counted; pages inside
        // compressed streams are not seen and would leave the count at 0.
        Matcher pages = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(pdf);
        while (pages.find()) pageCount++;
        // Only the first MediaBox counts: width is x2 minus x1, so [0 0 595 842] gives 595 by 842,
        // with fractions truncated.
        Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*([\\d.]+)\\s+([\\d.]+)\\s+([\\d.]+)\\s+([\\d.]+)").matcher(pdf);
        if (box.find()) {
            width = (int) (Double.parseDouble(box.group(3)) - Double.parseDouble(box.group(1)));
            height = (int) (Double.parseDouble(box.group(4)) - Double.parseDouble(box.group(2)));
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageCount;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Goes through Page's constructor, which ShadowPage replaces, so the page ends up linked
        // to this renderer's sizes.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class, ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        ShadowPdfRenderer document;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            document = Shadow.extract(renderer);
        }

        @Implementation
        protected int getWidth() {
            return document.width;
        }

        @Implementation
        protected int getHeight() {
            return document.height;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
