package ru.priridex.cesarconnect.host;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test runs the app anew against the stand-in server's data as loaded. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void newRun() throws Exception {
		Host.reset();
	}
}
