package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the support library's obfuscated ContextCompat, which no package serves under
 * this name: hands on to the real ContextCompat.
 */
public class a
{
    public static int checkSelfPermission(Context context, String permission)
    {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
