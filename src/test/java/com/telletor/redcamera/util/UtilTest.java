/*
 * Robolectric tests for two utilities. SettingsStore must give back a stored string and an empty
 * string for a key never stored. TokenUploader posts a device token to a local TokenService and
 * keeps the HTTP status and parsed JSON reply; when nothing answers, it keeps status 0 and a null
 * reply.
 */
package com.telletor.redcamera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.telletor.redcamera.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

import tokenservice.TokenService;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsGiveBackWhatWasPutAndEmptyForAnUnknownKey() {
        SettingsStore.getInstance(context).putString("k", "v");
        assertEquals("v", SettingsStore.getInstance(context).getString("k"));
        assertEquals("", SettingsStore.getInstance(context).getString("unknown"));
    }

    @Test
    public void tokenIsPostedAndTheServiceReplyKept() throws Exception {
        // Port 443 is the HTTPS default. The service is stopped in finally, so the port is freed
        // even when an assert fails.
        TokenService service = new TokenService(443);
        try {
            TokenUploader uploader = new TokenUploader(context);
            // get blocks up to 10 seconds for the upload to finish and throws TimeoutException if
            // it has not.
            uploader.execute("token-1").get(10, TimeUnit.SECONDS);
            assertEquals(List.of("token-1"), service.tokens(AppConfig.appId));
            assertEquals(200, uploader.statusCode);
            assertEquals("token-1", uploader.responseJson.getString("device_token"));
            // A fresh service has stored exactly one token for this app id, so the count echoed
            // back is 1.
            assertEquals(1, uploader.responseJson.getInt("tokens"));
        } finally {
            service.stop();
        }
    }

    @Test
    public void withNoServiceNothingIsKept() throws Exception {
        TokenUploader uploader = new TokenUploader(context);
        uploader.execute("token-1").get(10, TimeUnit.SECONDS);
        // The failed connection is recorded as these values; get returns normally rather than
        // rethrowing.
        assertEquals(0, uploader.statusCode);
        assertNull(uploader.responseJson);
    }
}
