package sh.lilith.lilithforum.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The forum signs its requests with this MD5: 32 lower-case hex digits, each byte two digits. */
public class UtilsTest {

    @Test
    public void md5IsLowerHexWithLeadingZeros() {
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Utils.getMD5("a"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.getMD5(""));
    }
}
