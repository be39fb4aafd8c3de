/*
 * Exercises three SDK views directly. LogDisplayView's text is checked after immediate and posted
 * logging. The terms layout's button and checkbox are checked for gradient shaders that change
 * with the enabled state, and the layout is drawn once. TermsView's WebViewClient is driven by
 * hand to show that only a main-frame load error reports onError. The request helper builds the
 * fake resource requests for that last test.
 */
package com.dranoto.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dranoto.sdk.R;
import com.dranoto.sdk.util.LogDisplayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void logDisplayViewShowsEachLineAfterTheOthers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LogDisplayView view = new LogDisplayView(activity);
        activity.setContentView(view);
        // log writes at once while logPost is posted, so the looper is idled before reading; each
        // entry is added as "\n\n> " plus the text, giving "\n\n> a\n\n> b".
        view.log("a");
        view.logPost("b");
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = (TextView) view.getChildAt(0);
        assertEquals("\n\n> a\n\n> b", text.getText().toString());
        view.clear();
        assertEquals("", text.getText().toString());
    }

    @Test
    public void sdkViewsDrawTheirTextWithGradients() {
        View root = LayoutInflater.from(context).inflate(R.layout.act_terms, null);
        PangBounceButton confirm = root.findViewById(R.id.btnConfirm);
        // The button starts with a LinearGradient for its disabled state; setText keeps that same
        // instance.
        Shader disabled = confirm.getPaint().getShader();
        assertTrue(disabled instanceof LinearGradient);
        confirm.setText("Agree");
        assertSame(disabled, confirm.getPaint().getShader());
        confirm.setEnabled(true);
        // Enabling switches to another shader, and disabling restores the very same instance, so
        // each state keeps its own shader rather than building a new one.
        assertNotSame(disabled, confirm.getPaint().getShader());
        confirm.setEnabled(false);
        assertSame(disabled, confirm.getPaint().getShader());
        assertTrue(((PangCheckBox) root.findViewById(R.id.checkTerms)).getPaint().getShader() instanceof LinearGradient);

        // Measuring, laying out and drawing at 480 by 800 runs the views' drawing code; the test
        // only needs this to finish without an exception.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Fakes a GET request for a file under the terms page; only whether it belongs to the main
     * frame changes between calls.
     */
    private static WebResourceRequest request(final boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() {
                return Uri.parse("file:///terms/icon.png");
            }

            @Override public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override public boolean isRedirect() {
                return false;
            }

            @Override public boolean hasGesture() {
                return false;
            }

            @Override public String getMethod() {
                return "GET";
            }

            @Override public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void termsViewFailsOnlyWhenThePageItselfFails() {
        final List<String> heard = new ArrayList<>();
        TermsView view = new TermsView(context);
        view.setListener(new TermsView.TermsListener() {
            @Override public void onPageLoaded() {
                heard.add("loaded");
            }

            @Override public void onError() {
                heard.add("error");
            }

            // Left empty; this test does not exercise archive saving.
            @Override public void onArchiveSaved(String name, String path) {
            }
        });
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, "file:///terms/terms.html", null);
        // A sub-resource error with a null error object is ignored, so the finished page still
        // reports loaded.
        client.onReceivedError(view, request(false), null);
        client.onPageFinished(view, "file:///terms/terms.html");
        assertEquals(Arrays.asList("loaded"), heard);

        client.onPageStarted(view, "file:///terms/terms.html", null);
        // An error on the main frame reports error, and the onPageFinished that follows adds no
        // second loaded.
        client.onReceivedError(view, request(true), new WebResourceError() {
            @Override public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override public CharSequence getDescription() {
                return "host lookup";
            }
        });
        client.onPageFinished(view, "file:///terms/terms.html");
        assertEquals(Arrays.asList("loaded", "error"), heard);
    }
}
