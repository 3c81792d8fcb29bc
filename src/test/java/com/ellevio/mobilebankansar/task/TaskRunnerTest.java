package com.ellevio.mobilebankansar.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskRunnerTest {

    @Test
    public void backgroundWorkPostsItsUiPartToTheMainLooper() throws Exception {
        final Thread main = Thread.currentThread();
        final AtomicReference<Thread> worker = new AtomicReference<>();
        final AtomicReference<Thread> ui = new AtomicReference<>();
        final CountDownLatch posted = new CountDownLatch(1);
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                worker.set(Thread.currentThread());
                TaskRunner.runOnUiThread(RuntimeEnvironment.getApplication(), new Runnable() {
                    @Override
                    public void run() {
                        ui.set(Thread.currentThread());
                    }
                });
                posted.countDown();
            }
        });
        posted.await(5, TimeUnit.SECONDS);
        assertNotEquals(main, worker.get());
        assertNull("waits for the main looper", ui.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main, ui.get());
    }
}
