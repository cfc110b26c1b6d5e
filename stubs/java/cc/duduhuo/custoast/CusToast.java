/*
 * Stand-in for the CusToast library (cc.duduhuo.custoast): shows a short text toast. The library
 * keeps the application itself; this stand-in finds it through the framework's current process.
 */
package cc.duduhuo.custoast;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class CusToast {

    public static void showToast(String text) {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("CusToast", "no application for toast: " + text, e);
        }
    }
}
