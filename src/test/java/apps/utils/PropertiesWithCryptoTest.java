/*
 * Checks that PropertiesWithCrypto stores only the listed key in a different form from the one
 * set: a raw get of "password" differs from "s3cret", while getProperty returns it plain, and the
 * unlisted "user" reads the same both ways.
 */
package apps.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PropertiesWithCryptoTest {

    @Test
    public void listedFieldIsStoredEncryptedAndReadPlain() {
        PropertiesWithCrypto props = new PropertiesWithCrypto(Arrays.asList("password"));
        props.setProperty("password", "s3cret");
        props.setProperty("user", "ann");
        assertNotEquals("s3cret", props.get("password"));
        assertEquals("s3cret", props.getProperty("password", ""));
        assertEquals("ann", props.get("user"));
        assertEquals("ann", props.getProperty("user", ""));
    }
}
