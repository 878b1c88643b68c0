/*
 * Checks that DeferredValue.get blocks until a value is set, and that only the first set counts: a
 * later set changes neither the waiting reader nor later ones.
 */
package app.future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DeferredValueTest {
    @Test
    public void getWaitsForTheFirstSet() throws Exception {
        DeferredValue<String> value = new DeferredValue<>();
        CompletableFuture<String> got = CompletableFuture.supplyAsync(value::get);
        // Gives the pool thread time to enter get and block, so the checks below see it still
        // waiting.
        Thread.sleep(100);
        assertFalse(got.isDone());
        assertFalse(value.isDone());

        value.set("first");
        value.set("second");
        assertEquals("first", got.get(5, TimeUnit.SECONDS));
        assertEquals("first", value.get());
        assertTrue(value.isDone());
    }
}
