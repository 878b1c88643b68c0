/*
 * Checks DirectorySizeTask's recursive sum, run through a fresh ForkJoinPool, and its use of
 * AppHelper's size cache, including how an expired entry is measured again.
 */
package melmerex.apps.filexplorer;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ForkJoinPool;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectorySizeTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private long size(File directory) {
        return new ForkJoinPool().invoke(new DirectorySizeTask(directory.getPath()));
    }

    @Test
    public void sumsNestedFilesAndAnswersFromTheCache() throws Exception {
        File root = folder.getRoot();
        Files.write(new File(root, "a").toPath(), new byte[10]);
        Files.write(folder.newFolder("sub", "deeper").toPath().resolve("b"), new byte[32]);
        // 10 bytes in a plus 32 in sub/deeper/b gives 42.
        assertEquals(42, size(root));

        // a cached size is answered for three minutes, though the folder has grown
        Files.write(new File(root, "c").toPath(), new byte[100]);
        assertEquals(42, size(root));
        // Subfolders are cached on the way, so sub holds the 32 bytes of its nested file.
        assertEquals(32, (long) AppHelper.getCached(new File(root, "sub").getPath()));
    }

    @Test
    public void expiredCacheEntryIsMeasuredAgain() throws Exception {
        File root = folder.getRoot();
        Files.write(new File(root, "a").toPath(), new byte[10]);
        AppHelper.putCached(root.getPath(), 99L);
        // The expiry sits in the same map under the path plus _expiry; one millisecond in the past
        // makes the stored 99 stale, so the folder is walked again and only a's 10 bytes count.
        AppHelper.cache.put(root.getPath() + "_expiry", System.currentTimeMillis() - 1);

        assertEquals(10, size(root));
    }
}
