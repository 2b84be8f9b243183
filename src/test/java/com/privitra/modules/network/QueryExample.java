/*
 * Runnable example that defines a concrete BaseHttpQueryTask over a Page model and makes one real
 * HTTP request to the url system property, printing what the callbacks receive. PageTask supplies
 * the method, takes the URL from the query map, names the model class and, in request(), opens an
 * HttpURLConnection and wraps the status and body text. The test class reuses PageTask as its
 * base. run() blocks on get() for the background result, then idles the main looper so the
 * main-thread callbacks run before the method returns.
 */
package com.privitra.modules.network;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privitra.modules.common.model.AbstractBaseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The README's example: fetches -Durl=... and prints what the callbacks get.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryExample {

    /**
     * Holds the HTTP status and the decoded body text.
     */
    static class Page extends AbstractBaseModel {
        final int mStatus;
        final String mBody;

        Page(int status, String body) {
            this.mStatus = status;
            this.mBody = body;
        }
    }

    static class PageTask extends BaseHttpQueryTask<Page> {

        PageTask(String taskName) {
            super(taskName);
        }

        @Override
        public String getUrlMethod() {
            return "GET";
        }

        @Override
        public String getUrl(Map<String, String> query) {
            return query.get("url");
        }

        @Override
        public Class<? extends AbstractBaseModel> getTypeClass() {
            return Page.class;
        }

        @Override
        public boolean isThisTask(String taskNameTemp) {
            // Accepts whatever name the base class offers.
            return true;
        }

        @Override
        public BaseResult<Page> request(Map<String, String> query) throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(getUrl(query)).openConnection();
            connection.setRequestMethod(getUrlMethod());
            int status = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream. That stream can be null,
            // which is turned into an empty body below.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Integer division keeps only the hundreds digit, so 204/100 = 2 counts as success
            // while 302/100 = 3 and 404/100 = 4 do not.
            return new BaseResult<>(status / 100 == 2, new Page(status, body));
        }
    }

    @Test
    public void run() throws Exception {
        PageTask task = new PageTask("page");
        task.setProgressIndicator(() -> System.out.println("loading hidden"));
        task.setOnTaskComplete(result -> System.out.println("complete: status " + result.getData().mStatus
                + ", " + result.getData().mBody.length() + " chars, first line: " + result.getData().mBody.split("\n")[0]));
        // The null check covers a thrown request, which reaches onFail with no result.
        task.setOnTaskFail(result -> System.out.println(result == null ? "fail: no result"
                : "fail: status " + result.getData().mStatus));

        Map<String, String> query = new HashMap<>();
        query.put(BaseHttpQueryTask.TAG_TASKNAME, "page");
        // Without -Durl this puts null in the map, and request() has no address to open.
        query.put("url", System.getProperty("url"));
        task.execute(query);
        // get() waits only for the background result; idle() then runs the main-thread work queued
        // meanwhile, such as the callbacks.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
