/*
 * Checks that an Edit's toString gives its operation name followed by begin and end in
 * parentheses.
 */
package app.diff;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EditTest {
    @Test
    public void printsOperationAndBounds() {
        Edit edit = new Edit();
        edit.operation = Operation.DELETE;
        edit.begin = 3;
        edit.end = 7;
        assertEquals("DELETE(3,7)", edit.toString());
    }
}
