/*
 * Holds the app's red theme colour, parsed once into an ARGB int.
 */
package cn.jalnezo.curriculum.Utils;

import android.graphics.Color;

public class ColorData {
    public static  int RED_THEME = Color.parseColor("#eb2127");
}
