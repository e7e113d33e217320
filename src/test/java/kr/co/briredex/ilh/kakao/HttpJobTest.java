/*
 * Runs HttpJob against a local GameServer and reads the Message it posts to a main-looper Handler.
 * The message's what is HTTP_SUCCESS or HTTP_ERROR, and its bundle holds result, error and msg.
 * Replies take the form ret=..,size=..,data=..; the tests show that a success needs ret=1 and a
 * size equal to the data length. A server that cannot be reached is reported as Network Error.
 */
package kr.co.briredex.ilh.kakao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.http.HttpJob;

@RunWith(RobolectricTestRunner.class)
public class HttpJobTest {

    /**
     * Runs one job and gives back its message's bundle, with what under "what".
     */
    private static Bundle run(String address, String data, String requestType) throws InterruptedException {
        // The one-element array lets the anonymous handler pass its result out. The bundle is
        // copied because Android recycles a Message once handleMessage returns.
        final Bundle[] answer = new Bundle[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = new Bundle(msg.getData());
                answer[0].putInt("what", msg.what);
            }
        };
        HttpJob job = new HttpJob(address, "", data, requestType, handler);
        // join waits for the job thread to post its message, and idling the main looper then
        // delivers it, so answer[0] is set before the return.
        job.start();
        job.join();
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    @Test
    public void answersAreParsedIntoSuccessOrTheirError() throws Exception {
        // This server answers with the data field it was sent.
        try (GameServer server = new GameServer(fields -> fields.get("data"))) {
            Bundle success = run(server.url(), "ret=1,size=5,data=hello", "post");
            assertEquals(HttpJob.HTTP_SUCCESS, success.getInt("what"));
            assertEquals("hello", success.getString("result"));
            assertEquals("hello", run(server.url(), "ret=1,size=5,data=hello", "get").getString("result"));
            // Spaces, & and % come back intact over GET, so the job has to encode the data it puts
            // in the request.
            assertEquals("a b&c%", run(server.url(), "ret=1,size=6,data=a b&c%", "get").getString("result"));

            // A size of 9 against the 5 characters of "hello" is reported as size error.
            Bundle sizeError = run(server.url(), "ret=1,size=9,data=hello", "post");
            assertEquals(HttpJob.HTTP_ERROR, sizeError.getInt("what"));
            assertEquals("size error", sizeError.getString("error"));

            // With ret=0 the data is passed on under msg rather than result.
            Bundle retError = run(server.url(), "ret=0,size=5,data=nope!", "post");
            assertEquals("ret", retError.getString("error"));
            assertEquals("nope!", retError.getString("msg"));

            // A reply carrying res instead of ret has no ret field, which is reported as no_ret.
            assertEquals("no_ret", run(server.url(), "res=1,size=5,data=hello", "post").getString("error"));
        }
    }

    @Test
    public void unreachableServerIsANetworkError() throws Exception {
        String address;
        // Opening and then closing a server yields an address where nothing is listening, so the
        // job's connection fails.
        try (GameServer server = new GameServer(fields -> "")) {
            address = server.url();
        }

        Bundle answer = run(address, "x", "post");

        assertEquals(HttpJob.HTTP_ERROR, answer.getInt("what"));
        assertEquals("Network Error", answer.getString("error"));
    }
}
