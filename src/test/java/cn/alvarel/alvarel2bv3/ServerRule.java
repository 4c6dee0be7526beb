package cn.alvarel.alvarel2bv3;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.concurrent.Callable;

import stub.server.ApiServer;
import stub.server.SignIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the API stand-in with fresh data on the configured port and signs teacher 1 in. */
public class ServerRule extends ExternalResource {

    private ApiServer server;

    @Override
    protected void before() {
        Context context = RuntimeEnvironment.getApplication();
        String base = context.getString(R.string.api_base_url);
        server = ApiServer.start(Uri.parse(base).getPort());
        SignIn.signIn(context, base, 1);
    }

    @Override
    protected void after() {
        try {
            settle(300); // answers still on their way arrive in this test, not in the next one's set-up
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        server.stop();
    }

    public String base() {
        return RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 15 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Runs the main looper for about the given real time, so answers in flight arrive. */
    public static void settle(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }

    /** All the text shown under a view, one TextView a line. */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return view.isShown() ? ((TextView) view).getText() + "\n" : "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
