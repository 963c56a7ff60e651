/*
 * Tests SplashActivity's three outcomes after AppFixture.setUp. With no signed-in user it moves to
 * AuthorizeActivity. A signed-in user whom the backend knows is loaded and leads to MainActivity.
 * When the backend has forgotten that user, the splash stays open with retry shown and progress
 * hidden.
 */
package com.prinoro.kaidu;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        AppFixture.setUp();
    }

    @Test
    public void withoutUserGoesToAuthorize() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // awaitStarted returns the class name of the next activity the splash starts.
        assertEquals(AuthorizeActivity.class.getName(), AppFixture.awaitStarted(splash));
    }

    @Test
    public void loadsSignedInUserThenGoesToMain() {
        AppFixture.signIn(AppFixture.EMAIL, AppFixture.PASSWORD);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), AppFixture.awaitStarted(splash));
    }

    @Test
    public void failedLoadShowsRetry() {
        AppFixture.signIn(AppFixture.EMAIL, AppFixture.PASSWORD);
        Backend.reset(); // the backend no longer knows the signed-in user
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Loading fails asynchronously, so the retry button is polled until it becomes visible.
        AppFixture.await(() -> splash.findViewById(R.id.retry).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.findViewById(R.id.progress).getVisibility());
    }
}
