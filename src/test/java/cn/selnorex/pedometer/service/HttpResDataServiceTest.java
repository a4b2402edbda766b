/*
 * Feeds login replies to HttpResDataService.commonParse and checks what it writes to the "setting"
 * prefs. The return code tells the outcomes apart: 0 means the data was stored, 1 means the server
 * refused and its message was kept, and 2 means the reply had no data block. The first test also
 * scans the captured log so that the password never shows up there quoted.
 */
package cn.selnorex.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import apps.utils.ConfigHelper;

@RunWith(RobolectricTestRunner.class)
public class HttpResDataServiceTest {
    /**
     * A full successful login reply; the other tests derive their bodies from it by string
     * replacement.
     */
    private static final String LOGIN = "{\"result\":\"0\",\"message\":\"ok\",\"data\":{\"id\":\"7\",\"userId\":\"u7\",\"password\":\"pw\","
            + "\"nickName\":\"Ann\",\"mail\":\"ann@example.org\",\"userName\":\"ann\",\"birthDate\":\"1990-03-15\","
            + "\"gender\":\"0\",\"isBind\":\"0\",\"watchId\":\"\",\"height\":\"170\",\"weight\":\"60\",\"imgUrl\":\"\","
            + "\"heightUnit\":\"0\",\"weightUnit\":\"0\",\"countryId\":33}}";
    private final Context context = RuntimeEnvironment.getApplication();

    private Object pref(String key, int type) {
        return ConfigHelper.getSharePref(context, "setting", key, type);
    }

    @Test
    public void loginReplyGoesIntoThePrefs() {
        HttpResDataService parser = new HttpResDataService(context);
        assertEquals(0, parser.commonParse(0, LOGIN, "2"));
        assertEquals("ann@example.org", pref("CURRENT_EMAIL_ITEM", ConfigHelper.DATA_STRING));
        assertEquals("pw", pref("current_password_item_key", ConfigHelper.DATA_STRING));
        // Gender "0" is stored as the boolean true.
        assertEquals(true, pref("SEX_ITEM", ConfigHelper.DATA_BOOLEAN));
        // The birth date text is split into separate int fields for the year and the day.
        assertEquals(1990, pref("YEAR_ITEM", ConfigHelper.DATA_INT));
        assertEquals(15, pref("DAY_ITEM", ConfigHelper.DATA_INT));
        assertEquals("0", pref("UNIT_KEY", ConfigHelper.DATA_STRING));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Every log line is checked, and the failure message shows the line that leaked the
            // password.
            assertFalse(item.msg, item.msg.contains("\"pw\""));
        }
    }

    @Test
    public void loginOfAnAccountWithoutHeightOrWeight() {
        // Only the quoted height and weight values are blanked, which leaves the rest of the reply
        // as it was.
        String body = LOGIN.replace("\"170\"", "\"\"").replace("\"60\"", "\"\"");
        assertEquals(0, new HttpResDataService(context).commonParse(0, body, "2"));
        assertEquals("ann@example.org", pref("CURRENT_EMAIL_ITEM", ConfigHelper.DATA_STRING));
    }

    @Test
    public void refusedOrMalformedRepliesStoreNothing() {
        HttpResDataService parser = new HttpResDataService(context);
        assertEquals(1, parser.commonParse(0, "{\"result\":\"1\",\"message\":\"wrong password\",\"data\":{}}", "2"));
        // On a refusal the server's message is kept in the parser's message field.
        assertEquals("wrong password", parser.message);
        assertEquals(2, parser.commonParse(0, "{\"result\":\"0\"}", "2"));
        // Neither failed reply stores an email, so the pref stays empty.
        assertEquals("", pref("CURRENT_EMAIL_ITEM", ConfigHelper.DATA_STRING));
    }
}
