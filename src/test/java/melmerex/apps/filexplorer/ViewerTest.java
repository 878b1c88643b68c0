/*
 * Also drives TouchImageView directly with hand-made touch events and a Canvas that records
 * translate. PDFBox writes a three-page PDF to check page rendering, wrap-around paging, the zoom
 * limit and the error text.
 */
package melmerex.apps.filexplorer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ImageViewer and pdfRender, with files that the tests write. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void imageViewerShowsTheImageThroughGlideAndZooms() throws Exception {
        File png = folder.newFile("photo.png");
        // A 40 by 30 black PNG written with desktop ImageIO.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        Activity viewer = Robolectric.buildActivity(ImageViewer.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(png))).setup().get();
        myImageView image = viewer.findViewById(R.id.imageView);
        // The image arrives through an asynchronous load, so this polls for up to about 10 s,
        // idling the main looper.
        for (int wait = 0; image.getDrawable() == null && wait < 1000; wait++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());

        viewer.findViewById(R.id.zi).performClick();
        // Each zoom button steps the scale by 0.3: in once gives 1.3, then out twice gives 1.3 -
        // 0.6 = 0.7.
        assertEquals(1.3f, image.getScaleX(), 1e-6);
        viewer.findViewById(R.id.zo).performClick();
        viewer.findViewById(R.id.zo).performClick();
        assertEquals(0.7f, image.getScaleY(), 1e-6);
    }

    /**
     * xy holds x, y pairs; each pair becomes one pointer, with ids 0, 1 and so on in order.
     */
    private static MotionEvent touch(int action, float... xy) {
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < pointers.length; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            places[i] = new MotionEvent.PointerCoords();
            places[i].x = xy[2 * i];
            places[i].y = xy[2 * i + 1];
        }
        // Event and down times 0, no meta or button state, precision 1, and device, edge flags,
        // source and flags all 0.
        return MotionEvent.obtain(0, 0, action, pointers.length, pointers, places, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void dragMovesAndPinchScalesUpToTheZoomLimit() {
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication(), null);
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 40));
        float[] moved = new float[2];
        // Records only the last translate, which onDraw uses for the pan.
        Canvas canvas = new Canvas() {
            @Override
            public void translate(float dx, float dy) {
                moved[0] = dx;
                moved[1] = dy;
            }
        };
        view.onDraw(canvas);
        // Dragging from (10, 10) to (30, 40) pans by (20, 30).
        assertArrayEquals(new float[] {20, 30}, moved, 1e-6f);

        view.setMaxZoom(1.2f);
        // Shift binds tighter than |, so this is a second finger going down at pointer index 1;
        // the fingers start 200 apart.
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 100, 200, 100));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 100, 400, 100));
        // The span grows from 200 to 400 to 600, but the scale stops at the 1.2 limit.
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 100, 600, 100));
        assertEquals(1.2f, view.scaleFactor, 1e-6);
        // The fingers' midpoint went from (100, 100) to (300, 100): the pinch pans by just that.
        view.onDraw(canvas);
        // 20 from the drag plus the midpoint's 200 gives 220; y stays 30.
        assertArrayEquals(new float[] {220, 30}, moved, 1e-6f);
    }

    private Activity showPdf(String path) {
        FileChooser.selectedFilePath = path;
        // pdfRender reads the static path, so it is set before the screen is built.
        return Robolectric.buildActivity(pdfRender.class).setup().get();
    }

    @Test
    public void pdfShowsPagesWithWrapAroundAndLimitsZoom() throws Exception {
        File file = folder.newFile("three.pdf");
        try (PDDocument document = new PDDocument()) {
            // Pages of 200 by 300, 300 by 200 and 100 by 100 points; only the first is drawn on,
            // with its left half filled red.
            PDPage first = new PDPage(new PDRectangle(200, 300));
            document.addPage(first);
            document.addPage(new PDPage(new PDRectangle(300, 200)));
            document.addPage(new PDPage(new PDRectangle(100, 100)));
            try (PDPageContentStream content = new PDPageContentStream(document, first)) {
                content.setNonStrokingColor(java.awt.Color.RED);
                content.addRect(0, 0, 100, 300);
                content.fill();
            }
            document.save(file);
        }
        Activity pdf = showPdf(file.getPath());
        TextView label = pdf.findViewById(R.id.coutpagesTextView);
        TouchImageView page = pdf.findViewById(R.id.pdfImageView);
        assertEquals("1/3", label.getText().toString());
        Bitmap drawn = ((BitmapDrawable) page.getDrawable()).getBitmap();
        // The bitmap matches the first page's size in points.
        assertEquals(200, drawn.getWidth());
        assertEquals(300, drawn.getHeight());
        assertEquals(Color.RED, drawn.getPixel(50, 150));
        // x 150 lies in the unfilled right half, which is left transparent.
        assertEquals(Color.TRANSPARENT, drawn.getPixel(150, 150));

        pdf.findViewById(R.id.npage).performClick();
        assertEquals("2/3", label.getText().toString());
        assertEquals(300, page.getDrawable().getIntrinsicWidth());
        // Two more steps go from 2 to 3 and then wrap to 1; previous from 1 wraps to 3.
        pdf.findViewById(R.id.npage).performClick();
        pdf.findViewById(R.id.npage).performClick();
        assertEquals("1/3", label.getText().toString());
        pdf.findViewById(R.id.ppage).performClick();
        assertEquals("3/3", label.getText().toString());

        page.scaleFactor = 3f;
        ((SeekBar) pdf.findViewById(R.id.seekBar)).setProgress(5);
        // Progress 5 sets a limit of 1.5, and the current 3 is pulled down to it.
        assertEquals(1.5f, page.scaleFactor, 1e-6);
    }

    @Test
    public void missingPdfIsReportedInRedAndAnUnreadableOneAsItsError() throws Exception {
        TextView label = showPdf("/no/such.pdf").findViewById(R.id.coutpagesTextView);
        assertEquals("File /no/such.pdf not found!", label.getText().toString());
        // A missing file is named in the label, in red.
        assertEquals(Color.RED, label.getCurrentTextColor());

        // newFile leaves it empty, so it can't be read as a PDF.
        File broken = folder.newFile("broken.pdf");
        Activity pdf = showPdf(broken.getPath());
        label = pdf.findViewById(R.id.coutpagesTextView);
        String error = label.getText().toString();
        assertFalse(error.isEmpty());
        pdf.findViewById(R.id.npage).performClick();
        pdf.findViewById(R.id.ppage).performClick();
        // With no document open, the page buttons leave the error text as it is.
        assertEquals(error, label.getText().toString());
    }
}
