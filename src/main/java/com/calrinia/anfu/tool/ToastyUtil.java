/*
 * Thin wrappers that each build a Toasty toast in one style (normal, error, success, info or
 * warning) and show it at once.
 */
package com.calrinia.anfu.tool;

import android.content.Context;

import es.dmoral.toasty.Toasty;

public class ToastyUtil {
    public static void showNormal(Context context,String s){
        Toasty.normal(context,s).show();
    }

    public static void showError(Context context,String s){
        // Used elsewhere in the app to show server error messages and network error text.
        Toasty.error(context,s).show();
    }

    public static void showSuccess(Context context,String s){
        Toasty.success(context,s).show();
    }

    public static void showInfo(Context context,String s){
        Toasty.info(context,s).show();
    }

    public static void showWarning(Context context,String s){
        Toasty.warning(context,s).show();
    }

}
