package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the support library's obfuscated alert dialog, which no package serves under
 * this name. Its builder a hands on to the framework's AlertDialog.Builder, with the
 * framework's OK and Cancel buttons.
 */
public class c
{
    public static class a
    {
        private final AlertDialog.Builder builder;

        public a(Context context)
        {
            builder = new AlertDialog.Builder(context);
        }

        /** The message. */
        public a b(CharSequence message)
        {
            builder.setMessage(message);
            return this;
        }

        /** The positive button. */
        public a a(DialogInterface.OnClickListener listener)
        {
            builder.setPositiveButton(android.R.string.ok, listener);
            return this;
        }

        /** The negative button. */
        public a b(DialogInterface.OnClickListener listener)
        {
            builder.setNegativeButton(android.R.string.cancel, listener);
            return this;
        }

        /** Creates the dialog. */
        public AlertDialog d()
        {
            return builder.create();
        }
    }
}
