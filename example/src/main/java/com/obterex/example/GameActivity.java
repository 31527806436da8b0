/*
 * Turns one script string into SDK calls and Unity bridge calls, and mirrors every lifecycle event
 * into FPX after the platform's own handling of it. onCreate must have run before makeCalls,
 * because it sets UnityPlayer.currentActivity and inits FPX. makeCalls splits the script on ';'
 * and sends each piece down one of three routes: the image-import start, a reflective static call
 * through callUnity, or FPX.call with a parameter map built from the piece's JSON part. The
 * callbacks list is static, so callbacks from every instance in the process end up in one list.
 */
package com.obterex.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lorlabex.imagepicker.ImageImportActivity;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.FPX;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The game's activity: it inits the SDK with a listener that prints every callback, forwards its
 * lifecycle, and makes the calls it is given as "module.function" or "module.function{json}",
 * separated by ';'. It also plays Unity's part: it is UnityPlayer.currentActivity, and
 * "unity.ClassName.method[args as a JSON array]" calls that static method of com.obterex.bridge
 * (or of the class named in full) as Unity's scripts do; "unity.start.ImageImport{json extras}" starts
 * the image import.
 */
public class GameActivity extends Activity {

    public static final String EXTRA_CALLS = "calls";

    /**
     * Every callback received, as "module/action data".
     */
    public static final List<String> callbacks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before FPX.init, so anything that reads UnityPlayer.currentActivity from init onward
        // already finds this activity.
        UnityPlayer.currentActivity = this;
        FPX.init(this, (module, action, data) -> {
            // For module "a", action "b" and data "c" the stored and printed line is "a/b c".
            String line = module + "/" + action + " " + data;
            callbacks.add(line);
            System.out.println("[game] callback " + line);
        });
    }

    /**
     * Makes each call and prints what it returns.
     */
    public void makeCalls(String calls) throws Exception {
        // Pieces are trimmed and empty ones are skipped, so "a.b; ;c.d;" makes two calls; a ';'
        // inside a JSON part would also split it.
        for (String call : calls.split(";")) {
            call = call.trim();
            if (call.isEmpty()) {
                continue;
            }
            // This is checked before the general "unity." prefix, because otherwise callUnity
            // would get it as class "start"; a call without '{' makes indexOf give -1, and
            // substring(-1) then throws StringIndexOutOfBoundsException.
            if (call.startsWith("unity.start.ImageImport")) {
                startImageImport(new JSONObject(call.substring(call.indexOf('{'))));
                continue;
            }
            if (call.startsWith("unity.")) {
                // Only the text after "unity." is passed on, e.g. "unity.Foo.bar[1]" becomes
                // "Foo.bar[1]".
                callUnity(call.substring("unity.".length()));
                continue;
            }
            // The name is the text before the first '{' and the JSON object starts at that brace;
            // without a brace params stays an empty map.
            int brace = call.indexOf('{');
            String name = brace < 0 ? call : call.substring(0, brace);
            Map<String, Object> params = new HashMap<>();
            if (brace >= 0) {
                JSONObject json = new JSONObject(call.substring(brace));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Values other than arrays, including nested objects and JSONObject.NULL, go
                    // into the map as org.json gives them.
                    Object value = json.get(key);
                    if (value instanceof JSONArray) {
                        // a game's parameter map holds lists as ArrayLists
                        value = FunJson.toArrayList(value.toString());
                    }
                    params.put(key, value);
                }
            }
            // The module is the text before the first dot and the function is all of the rest, so
            // "a.b.c" calls function "b.c" of module "a"; a name with no dot makes substring(0,
            // -1) throw.
            int dot = name.indexOf('.');
            Object result = FPX.call(name.substring(0, dot), name.substring(dot + 1), params);
            System.out.println("[game] call " + name + " " + params + " returned " + result);
        }
    }

    /**
     * Starts the image import as Unity does: an intent with the given values as int or string extras.
     */
    private void startImageImport(JSONObject extras) throws Exception {
        Intent intent = new Intent(this, ImageImportActivity.class);
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            // org.json gives Integer only for whole numbers in int range, so those become int
            // extras, while longs, doubles and booleans are put as their string form.
            if (value instanceof Integer) {
                intent.putExtra(key, (int) (Integer) value);
            } else {
                intent.putExtra(key, value.toString());
            }
        }
        // It is started as a plain activity and not for a result, so its outcome never reaches
        // this activity's onActivityResult.
        startActivity(intent);
    }

    /**
     * Calls "ClassName.method[args]" as Unity does: the static method with as many parameters as
     * the JSON array has values.
     */
    private static void callUnity(String call) throws Exception {
        // Without '[' the method is called with no arguments, so "Foo.bar" works like "Foo.bar[]".
        int bracket = call.indexOf('[');
        String name = bracket < 0 ? call : call.substring(0, bracket);
        JSONArray args = new JSONArray(bracket < 0 ? "[]" : call.substring(bracket));
        // The last dot splits class from method, so "a.b.C.m" names class a.b.C and method m; a
        // name with no dot here makes substring(0, -1) throw.
        int dot = name.lastIndexOf('.');
        String className = name.substring(0, dot);
        Class<?> type = Class.forName(className.contains(".") ? className : "com.obterex.bridge." + className);
        // getMethods also lists inherited public methods, and the first match by name and
        // parameter count is used; overloads with the same count are not told apart by type.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name.substring(dot + 1)) && method.getParameterCount() == args.length()) {
                Object[] values = new Object[args.length()];
                Class<?>[] types = method.getParameterTypes();
                for (int i = 0; i < values.length; i++) {
                    // Each argument is converted by its declared type. The primitives int, long,
                    // boolean and double are read as such, and every other type gets the string
                    // form, or null for JSON null. For example, [3, true, "x"] against (int,
                    // boolean, String) gives 3, true and "x".
                    values[i] = types[i] == int.class ? args.getInt(i) : types[i] == long.class ? args.getLong(i)
                            : types[i] == boolean.class ? args.getBoolean(i) : types[i] == double.class ? args.getDouble(i)
                            : args.isNull(i) ? null : args.get(i).toString();
                }
                // invoke with a null target needs a static method, since an instance method throws
                // NullPointerException; a void method prints "returned null".
                System.out.println("[unity] calls " + name + " " + args + " returned " + method.invoke(null, values));
                return;
            }
        }
        throw new NoSuchMethodException(name + " with " + args.length() + " parameters");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle override runs the platform handler first and then forwards the same event
        // to FPX.
        FPX.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FPX.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FPX.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FPX.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FPX.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FPX.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result that reaches this activity is forwarded, whatever its request code.
        FPX.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FPX.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FPX.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FPX.onDestroy();
    }
}
