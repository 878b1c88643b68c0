/*
 * Checks FileChooser's list on a temporary folder holding docs/note.txt, paper.pdf and photo.JPG:
 * row labels with folder sizes, going down and back up, which screen each file opens, and the
 * cursor layout turning D-pad keys into touches.
 */
package melmerex.apps.filexplorer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The file list, shown by calling showFolder behind the expiry check, as the tests do. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FileChooser chooser;
    private ListView list;

    @Before
    public void showTestFolder() throws Exception {
        // 2048 bytes make docs show as 2.05 kB, since formatFileSize divides by 1000 here and
        // 2.048 rounds to 2.05.
        Files.write(folder.newFolder("docs").toPath().resolve("note.txt"), new byte[2048]);
        folder.newFile("paper.pdf");
        folder.newFile("photo.JPG");
        chooser = Robolectric.buildActivity(FileChooser.class).setup().get();
        // onCreate has already started another screen; clearing it lets the checks read only what
        // a row click starts.
        shadowOf(chooser).clearNextStartedActivities();
        list = chooser.findViewById(R.id.list);
        chooser.showFolder(folder.getRoot());
        shadowOf(getMainLooper()).idle();
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    @Test
    public void listsFolderSizesOpensFoldersAndGoesUp() {
        // The temp folder has a parent, so .. comes first; Arrays.sort then orders the entries by
        // path, and only the folder gets a size.
        List<String> root = Arrays.asList("..", "docs/  2.05 kB", "paper.pdf", "photo.JPG");
        assertEquals(root, rows());

        shadowOf(list).performItemClick(1);
        // note.txt is a file, so it gets no size.
        assertEquals(Arrays.asList("..", "note.txt"), rows());
        shadowOf(list).performItemClick(0);
        assertEquals(root, rows());
    }

    @Test
    public void opensImagesInImageViewerAndPdfsInPdfRender() {
        // Row 3 is photo.JPG; the name is lowercased before the extension match, so JPG counts as
        // an image.
        shadowOf(list).performItemClick(3);
        Intent image = shadowOf(chooser).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), image.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(folder.getRoot(), "photo.JPG")), image.getData());

        shadowOf(list).performItemClick(2);
        assertEquals(pdfRender.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        // The PDF path goes through the static field, not the intent.
        assertEquals(new File(folder.getRoot(), "paper.pdf").getPath(), FileChooser.selectedFilePath);
    }

    @Test
    public void dpadMovesTheCursorAndTheCentreKeyTapsTheEntryUnderIt() throws Exception {
        for (int i = 0; i < 12; i++) {
            // Sixteen rows now: .., d0 to d11 in path order, docs, paper.pdf and photo.JPG; each
            // dN holds one empty folder.
            folder.newFolder("d" + i, "d" + i + "-inner");
        }
        chooser.showFolder(folder.getRoot());
        shadowOf(getMainLooper()).idle();
        List<MotionEvent> touches = new ArrayList<>();
        // Copies each event, since the framework may recycle it, and returns false so the list
        // still handles the touch.
        list.setOnTouchListener((view, event) -> touches.add(MotionEvent.obtain(event)) && false);
        CursorLayout cursor = (CursorLayout) list.getParent();

        cursor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        Thread.sleep(100);
        // Runs one queued step of the held key's movement before the key is released.
        shadowOf(getMainLooper()).runOneTask();
        cursor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(getMainLooper()).idle();
        // Moving the cursor delivers no touch to the list.
        assertEquals(0, touches.size());

        // The centre key is held longer than the cursor's five idle seconds, and still taps.
        cursor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // Pressing centre sends a touch-down at the cursor's place, now right of centre after the
        // move.
        MotionEvent down = touches.get(0);
        assertTrue(down.getX() > cursor.getWidth() / 2f);
        String under = rows().get(list.pointToPosition((int) down.getX(), (int) down.getY()));
        Thread.sleep(5100);
        cursor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(MotionEvent.ACTION_UP, touches.get(1).getAction());
        // The list's click runs after the touch-up, once the looper has run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // A row such as dN/  0 B opens to .. and dN-inner/  0 B, which the replace builds.
        assertEquals(Arrays.asList("..", under.replace("/", "-inner/")), rows());
    }
}
