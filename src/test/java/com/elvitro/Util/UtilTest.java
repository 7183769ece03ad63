/*
 * Robolectric tests for the Util package; the network code talks to MockWebServer instances. API
 * replies land on a main-looper Handler that copies each message into a list. reply() pumps the
 * looper through waitFor until a message arrives, then takes messages in arrival order. The API
 * test points the client at the mock server through the api.server system property and clears the
 * property afterwards. The time-zone and logging tests restore what they change in finally blocks.
 */
package com.elvitro.Util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elvitro.model.PairMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.elvitro.TestSupport.logs;
import static com.elvitro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final List<Message> replies = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) copies the message, because the looper recycles the original
            // once handleMessage returns.
            replies.add(Message.obtain(msg));
        }
    };

    private Message reply() throws InterruptedException {
        waitFor(() -> !replies.isEmpty());
        // Removes the oldest reply first, so replies pair with requests in the order they were
        // sent.
        return replies.remove(0);
    }

    @Test
    public void apiTalksToTheConfiguredServerWithTheCommonHeaders() throws Exception {
        API api = API.getInstance();
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), "hello");
        try (MockWebServer server = new MockWebServer()) {
            // Relative paths such as song are resolved against this base, as the recorded path
            // /v3/song shows.
            System.setProperty("api.server", server.url("/v3/").toString());
            server.enqueue(new MockResponse().setBody("ok"));
            api.get("song", Arrays.asList(new PairMode("a", "1"), new PairMode("b", "&")), handler);
            RecordedRequest get = server.takeRequest();
            // The value & is percent-encoded as %26 so it cannot split the query.
            assertEquals("/v3/song?a=1&b=%26", get.getPath());
            assertEquals("Android", get.getHeader("platform"));
            // These headers come from UnityUtil's common set; the version is the app's
            // versionName.
            assertEquals("1.3.9", get.getHeader("version"));
            Message ok = reply();
            // A plain-handler success arrives as what 0, arg1 0 and the body in obj.
            assertEquals(Arrays.asList(0, 0, "ok"), Arrays.asList(ok.what, ok.arg1, ok.obj));

            server.enqueue(new MockResponse().setResponseCode(500));
            // APICallback(handler, 7, 3) makes the reply carry 7 in what and 3 in arg2, while a
            // 500 response puts its status code in arg1.
            api.post("song/1", body, new APICallback(handler, 7, 3));
            RecordedRequest post = server.takeRequest();
            assertEquals("POST /v3/song/1 hello", post.getMethod() + " " + post.getPath() + " " + post.getBody().readUtf8());
            Message error = reply();
            assertEquals(Arrays.asList(7, 500, 3), Arrays.asList(error.what, error.arg1, error.arg2));

            server.enqueue(new MockResponse());
            api.delete("song/1", null, handler);
            // The request line is compared without the protocol suffix.
            assertEquals("DELETE /v3/song/1", server.takeRequest().getRequestLine().replace(" HTTP/1.1", ""));
            // Drains the delete reply so the next assertion reads the getFullUrl reply.
            reply();
            server.enqueue(new MockResponse().setBody("full"));
            api.getFullUrl(server.url("/other").toString(), null, handler);
            assertEquals("/other", server.takeRequest().getPath());
            assertEquals("full", reply().obj);
            server.enqueue(new MockResponse());
            // With a null callback the request still goes out but nothing is posted, which the 100
            // ms sleep and the empty-list check confirm.
            api.postFullUrl(server.url("/log").toString(), body, (APICallback) null);
            assertEquals("POST /log", server.takeRequest().getRequestLine().replace(" HTTP/1.1", ""));
            Thread.sleep(100);
            assertTrue(replies.isEmpty());
        } finally {
            System.clearProperty("api.server");
        }
        MockWebServer closed = new MockWebServer();
        closed.start();
        String unreachable = closed.url("/x").toString();
        // A server that was started and then shut down leaves a URL whose port refuses
        // connections.
        closed.shutdown();
        api.getFullUrl(unreachable, null, handler);
        // A failure to connect is reported with arg1 -1 instead of an HTTP status.
        assertEquals(-1, reply().arg1);
    }

    @Test
    public void downPicKeepsAnEarlierFileOfTheSameName() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pics");
        List<String> saved = new ArrayList<>();
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("one"));
            server.enqueue(new MockResponse().setBody("two"));
            // The same file name is requested twice. The first download is kept as a.png, and the
            // second gets a 13-digit prefix, as the regex below checks.
            DownPicUtil.downPic(server.url("/img/a.png").toString(), dir.getPath(), saved::add);
            waitFor(() -> saved.size() == 1);
            DownPicUtil.downPic(server.url("/img/a.png").toString(), dir.getPath(), saved::add);
            waitFor(() -> saved.size() == 2);
        }
        assertEquals(new File(dir, "a.png").getPath(), saved.get(0));
        assertEquals("one", new String(Files.readAllBytes(new File(saved.get(0)).toPath())));
        assertTrue(saved.get(1).matches(".*/\\d{13}a\\.png"));
        assertEquals("two", new String(Files.readAllBytes(new File(saved.get(1)).toPath())));
    }

    @Test
    public void logcatKeepsThisProcessesLinesOfTheDay() throws Exception {
        // Fixing the pid makes the helper keep the ( 4242) lines and drop the ( 777) line.
        ShadowProcess.setPid(4242);
        File device = new File(System.getenv("LOGCAT_FILE"));
        // The test writes log lines into the file named by LOGCAT_FILE, and the assertions show
        // the helper reading them.
        Files.write(device.toPath(), "I/app( 4242): first\nI/other( 777): noise\n".getBytes());
        LogcatHelper helper = LogcatHelper.getInstance(RuntimeEnvironment.getApplication());
        // The output file is Logcat-<day>.log under PATH_LOGCAT, a private static field read by
        // reflection.
        File log = new File((String) ReflectionHelpers.getStaticField(LogcatHelper.class, "PATH_LOGCAT"),
                "Logcat-" + LogcatHelper.getFileName() + ".log");
        helper.start();
        // Waits until the first line reaches the file before stopping.
        waitFor(() -> log.length() > 0);
        helper.stop();
        Files.write(device.toPath(), "I/app( 4242): second\n".getBytes()); // a new log buffer, which also wakes the old reader
        helper.start();
        waitFor(() -> read(log).contains("second"));
        helper.stop();
        Files.write(device.toPath(), "\n".getBytes(), StandardOpenOption.APPEND);
        String day = LogcatHelper.getFileName();
        // Each kept line is prefixed with the day string and two spaces. Both runs append to the
        // same file, and the noise line never appears.
        assertEquals(day + "  I/app( 4242): first\n" + day + "  I/app( 4242): second\n", read(log));
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (java.io.IOException e) {
            // A missing file reads as empty, so waitFor keeps polling instead of failing.
            return "";
        }
    }

    @Test
    public void preferencesSurviveANewHelper() {
        PreferencesHelper first = new PreferencesHelper(RuntimeEnvironment.getApplication());
        first.putInt("i", 3);
        first.putLong("l", 4L);
        first.putString("s", "x");
        first.putBoolean("b", true);
        // A second helper on the same application reads what the first one wrote.
        PreferencesHelper second = new PreferencesHelper(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList(3, 4L, "x", true), Arrays.asList(second.getInt("i"), second.getLong("l"),
                second.getString("s"), second.getBoolean("b")));
        // Missing keys give 0, 0L, an empty string and false unless a default is passed.
        assertEquals(Arrays.asList(0, 9, 0L, "", false, true), Arrays.asList(second.getInt("m"), second.getInt("m", 9),
                second.getLong("m"), second.getString("m"), second.getBoolean("m"), second.getBoolean("m", true)));
        first.remove("i");
        assertEquals(0, first.getInt("i"));
        // A helper made with a null context still answers getInt with 0.
        assertEquals(0, new PreferencesHelper(null).getInt("i"));
    }

    @Test
    public void timeUtilsFormatSecondsOrMilliseconds() {
        TimeZone zone = TimeZone.getDefault();
        // UTC makes the midnight of day two format the same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // 86400 is one day after the epoch. With true the number is read as seconds; with
            // false, as here with 86400000L, it is read as milliseconds.
            assertEquals("1970-01-02", TimeUtils.getDateStr(86400, true));
            // 86460 is one day plus 60 seconds, giving 00:01 in the given pattern.
            assertEquals("1970/01/02 00:01", TimeUtils.getDateStr(86460, true, "yyyy/MM/dd HH:mm"));
            assertEquals("1970-01-02", TimeUtils.getDateStr(86400000L, false));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void logGWritesTheCallerOnlyWhenDebugging() {
        // debug is off by default, so dv writes nothing.
        LogG.dv("quiet");
        assertTrue(logs("LogUtilDebug______").isEmpty());
        LogG.debug = true;
        try {
            LogG.dv("hi");
        } finally {
            LogG.debug = false;
        }
        // A debug line reads as caller class.method, two spaces, (file:line), then " | " and the
        // message.
        assertTrue(logs("LogUtilDebug______").get(0).matches(
                "UtilTest\\.logGWritesTheCallerOnlyWhenDebugging  \\(UtilTest\\.java:\\d+\\) \\| hi"));
        // re logs under the release tag whatever the debug flag is.
        LogG.re("always");
        assertEquals(Arrays.asList("always"), logs("LogUtilRelease_______"));
        assertFalse(logs("LogUtilDebug______").contains("always"));
    }
}
