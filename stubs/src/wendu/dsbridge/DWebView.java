// Stand-in for the DSBridge library (not served by any registry here): a WebView that exposes a
// Java object to the page's JavaScript under a namespace: addJavascriptObject hands the object to
// addJavascriptInterface under that name (DEFAULT_NAMESPACE when none is given); its
// @JavascriptInterface methods are what the page can call.
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class DWebView extends WebView {
    /** The name an object added without a namespace goes under. */
    public static final String DEFAULT_NAMESPACE = "_dsbridge";

    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike DSBridge, each object gets its own addJavascriptInterface name.
     */
    public void addJavascriptObject(Object object, String namespace) {
        String name = namespace == null || namespace.isEmpty() ? DEFAULT_NAMESPACE : namespace;
        addJavascriptInterface(object, name);
    }
}
