/*
 * Instrumentation test that builds a plain Android Application under test.
 */
package ru.priridex.cesarconnect;

import android.app.Application;
import android.test.ApplicationTestCase;

public class ApplicationTest extends ApplicationTestCase<Application> {
    public ApplicationTest() {
        super(Application.class);
    }
}
