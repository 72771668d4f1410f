// Stands in for DSBridge (wendu.dsbridge.DWebView), which no registry serves. A WebView with a JS
// bridge: the page's dsbridge.js calls the Java object "_dsbridge" with call("ns.method", argJson)
// where argJson is {"data": arg}; the method `method(Object arg)`, marked @JavascriptInterface, of
// the object added under namespace "ns" (or "" without a dot) runs with arg, and the answer is
// {"code": 0, "data": result}, or {"code": -1} when no such method exists.
package wendu.dsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private static final String BRIDGE_NAME = "_dsbridge";
    private static final String TAG = "dsBridge";

    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /**
     * Makes the @JavascriptInterface methods of object callable from the page under namespace
     * (null is the default namespace "").
     */
    public void addJavascriptObject(Object object, String namespace) {
        if (namespace == null) {
            namespace = "";
        }
        if (object != null) {
            javaScriptNamespaceInterfaces.put(namespace, object);
        }
    }

    private class Bridge {
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", -1);
                String namespace = "";
                int dot = methodName.lastIndexOf('.');
                if (dot >= 0) {
                    namespace = methodName.substring(0, dot);
                    methodName = methodName.substring(dot + 1);
                }
                Object jsb = javaScriptNamespaceInterfaces.get(namespace);
                if (jsb == null) {
                    Log.d(TAG, "no object added under namespace \"" + namespace + "\"");
                    return ret.toString();
                }
                Object arg = null;
                if (argStr != null && argStr.length() > 0) {
                    arg = new JSONObject(argStr).opt("data");
                }
                Method method;
                try {
                    method = jsb.getClass().getMethod(methodName, Object.class);
                } catch (NoSuchMethodException e) {
                    Log.d(TAG, "no method " + methodName + "(Object) in namespace \"" + namespace + "\"");
                    return ret.toString();
                }
                if (method.getAnnotation(JavascriptInterface.class) == null) {
                    Log.d(TAG, methodName + " is not marked @JavascriptInterface");
                    return ret.toString();
                }
                method.setAccessible(true);
                Object result = method.invoke(jsb, arg);
                ret.put("code", 0);
                ret.put("data", result == null ? JSONObject.NULL : result);
            } catch (Exception e) {
                Log.d(TAG, "call of " + methodName + " failed: " + e);
            }
            return ret.toString();
        }
    }
}
