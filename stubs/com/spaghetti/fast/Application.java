package com.spaghetti.fast;

/**
 * Replacement for the outside SDK's application base class, which no registry serves: a plain
 * android.app.Application.
 */
public class Application extends android.app.Application {
}
