package dd.watchmaster.common.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendMsgTest {

    @Test
    public void dataRoundTripKeepsKeyAndValues() {
        SendMsg msg = new SendMsg(MessageKey.MSG_REQUEST_APPLY_WATCHFACE);
        msg.put("fileName", "1");
        // A long beyond int range, so getLong must keep all of its bits.
        msg.put("size", 1700000000123L);
        msg.put("battery", 42);
        msg.put("needPreview", true);
        // The string "true" reads as boolean true, while the string "1" in fileName reads as
        // false.
        msg.put("isRound", "true");

        SendMsg back = SendMsg.from(msg.getData());

        assertSame(MessageKey.MSG_REQUEST_APPLY_WATCHFACE, back.getKey());
        // The path is asserted with the exact spelling MessageKey gives it.
        assertEquals("/requset/apply_watchface/", back.getPath());
        assertEquals("1", back.getString("fileName"));
        assertEquals(1700000000123L, back.getLong("size"));
        assertEquals(42, back.getInt("battery"));
        assertTrue(back.getBoolean("needPreview"));
        assertTrue(back.getBoolean("isRound"));
        assertFalse(back.getBoolean("fileName"));
        // A missing key reads as 0.
        assertEquals(0, back.getInt("missing"));
    }

    @Test
    public void fromFindsTheKeyOfAPathOnlyMessage() {
        // Only the path is given, and from() works out the key from it.
        SendMsg msg = SendMsg.from("{\"path\":\"/configure/\",\"map\":{}}".getBytes());
        assertSame(MessageKey.MSG_REQUEST_CONFIGURE, msg.getKey());
    }

    @Test
    public void fromGarbageOrEmptyGivesNull() {
        assertNull(SendMsg.from("not json {".getBytes()));
        // Malformed JSON and an empty byte array both give null rather than an exception.
        assertNull(SendMsg.from(new byte[0]));
    }

    @Test
    public void findByPathIsExactIncludingTheTrailingSlash() {
        assertSame(MessageKey.MSG_REQUEST_SETUP, MessageKey.find("/request/setup/"));
        // The same path without its trailing slash does not match.
        assertNull(MessageKey.find("/request/setup"));
        assertNull(MessageKey.find(""));
    }

    @Test
    public void findByChannelId() {
        assertSame(MessageKey.MSG_REQUEST_CONFIGURE, MessageKey.find(506));
        assertNull(MessageKey.find(12345));
    }
}
