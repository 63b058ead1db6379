/*
 * Holds one package-visible Executor field and nothing else.
 */
package com.apptimize;

import java.util.concurrent.Executor;

class StyleManager {
    Executor executor;
}
