/*
 * Mutable holder exposing one public Toast reference to its users.
 */
package com.lanneria.dslrhdcamera;

import android.widget.Toast;

public final class ToastHolder
{
    public Toast toast;

    public ToastHolder()
    {
    }
}
