/*
 * Application subclass that adds nothing to Android's default Application behaviour.
 */
package com.galdaza.keres;

import android.app.Application;

@SuppressWarnings("unused")
public class MyApp extends Application{
}
