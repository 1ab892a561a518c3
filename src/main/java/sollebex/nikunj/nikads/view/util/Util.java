/*
 * Replaces each dot in the package name with an underscore, so a.b.c gives a_b_c.
 */
package sollebex.nikunj.nikads.view.util;

import android.content.Context;

public class Util {
    public static String getFirebasePackagename(Context context) {
        return context.getPackageName().replace(".", "_");
    }
}
