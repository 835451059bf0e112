/*
 * Tests the RunAsync task helpers: work runs off the FX thread and finish callbacks run on it,
 * exceptions go to a callback or to System.err, and restart and scheduled cycles run new tasks. It
 * also covers the delay of later, timeouts in RunAsyncDaemon, and repeats and schedule handlers in
 * RunAsyncScheduled. Results come back through futures, latches and thread-safe lists because the
 * callbacks run on other threads, and every wait has a cap so a hang fails the test instead of
 * blocking it.
 */
package com.quameria.fx.task;

import com.quameria.fx.FxTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.util.Duration;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RunAsyncTest extends FxTest {

    @Test
    void runFinishesOnFxThreadAfterWork() throws Exception {
        CompletableFuture<String> done = new CompletableFuture<>();
        // The appends happen one after another, the work first and then the finish, so the order
        // is fixed.
        StringBuilder order = new StringBuilder();
        fxRun(() -> RunAsync.run(() -> order.append(Platform.isFxApplicationThread() ? "fx" : "bg"),
            () -> done.complete(order.append(Platform.isFxApplicationThread() ? " fx" : " bg").toString())));
        // "bg fx" shows the work ran on a background thread and the finish ran on the FX
        // application thread.
        assertEquals("bg fx", done.get(10, TimeUnit.SECONDS));

        CompletableFuture<Integer> value = new CompletableFuture<>();
        // callbackReturn hands the supplier's result, 42, to the consumer.
        fxRun(() -> RunAsync.callbackReturn(() -> 42, value::complete));
        assertEquals(42, value.get(10, TimeUnit.SECONDS));
    }

    @Test
    void runHandsOnTheException() throws Exception {
        CompletableFuture<Throwable> failed = new CompletableFuture<>();
        // The exception thrown by the work goes to the second argument instead of a finish
        // callback.
        fxRun(() -> RunAsync.run(() -> {
            throw new IllegalStateException("boom");
        }, failed::complete));
        Throwable e = failed.get(10, TimeUnit.SECONDS);
        assertEquals("boom", e.getMessage());
    }

    @Test
    void runWithoutExceptionCallbackPrintsTheException() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.err is replaced to capture the printed trace, and the finally block restores it
        // because it is global.
        System.setErr(new PrintStream(out, true));
        try {
            fxRun(() -> RunAsync.run(() -> {
                throw new IllegalStateException("lost");
            }));
            // Polls for up to 100 × 50 ms = 5 seconds until the message shows up.
            for (int i = 0; i < 100 && !out.toString().contains("lost"); i++) {
                Thread.sleep(50);
            }
        } finally {
            System.setErr(err);
        }
        assertTrue(out.toString().contains("IllegalStateException: lost"), out.toString());
    }

    @Test
    void restartFinishesWithTheNewValue() throws Exception {
        List<String> values = new CopyOnWriteArrayList<>();
        RunAsync<String> service = new RunAsync<>() {
            @Override
            protected String call() {
                // The first call returns "first" while values is empty and null after that;
                // onFinish records null as "null".
                return values.isEmpty() ? "first" : null;
            }

            @Override
            protected void onFinish(String t) {
                values.add(String.valueOf(t));
            }
        };
        fxRun(service::start);
        for (int i = 0; i < 100 && values.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The restart runs call again, and onFinish must get that new null, not the earlier
        // "first".
        fxRun(service::restart);
        for (int i = 0; i < 100 && values.size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(List.of("first", "null"), values);

        // A scheduled service's cycles are new tasks too.
        List<String> cycles = new CopyOnWriteArrayList<>();
        CountDownLatch two = new CountDownLatch(2);
        // Each 50 ms cycle calls the supplier again, so only the first cycle sees an empty list.
        RunAsyncScheduled<String> repeat = fx(() -> RunAsyncScheduled.call(Duration.millis(50),
            () -> cycles.isEmpty() ? "first" : null, v -> {
                cycles.add(String.valueOf(v));
                two.countDown();
            }));
        assertTrue(two.await(10, TimeUnit.SECONDS));
        fxRun(repeat::interrupt);
        // More cycles may run before the interrupt, so only the first two are compared.
        assertEquals(List.of("first", "null"), cycles.subList(0, 2));
    }

    @Test
    void laterWaitsTheDelay() throws Exception {
        CompletableFuture<Long> done = new CompletableFuture<>();
        long start = System.nanoTime();
        fxRun(() -> RunAsync.later(() -> done.complete(System.nanoTime()), 300));
        // Time is counted from before the call, so the finish must come at least 300 ms later.
        long elapsed = TimeUnit.NANOSECONDS.toMillis(done.get(10, TimeUnit.SECONDS) - start);
        assertTrue(300 <= elapsed, "after " + elapsed + " ms");
    }

    @Test
    void daemonTimesOutOnlySlowTasks() throws Exception {
        CountDownLatch timeout = new CountDownLatch(1);
        // call sleeps 2000 ms against a 200 ms limit, so onTimeout must fire and isTimeout must be
        // set.
        RunAsyncDaemon<Void> slow = new RunAsyncDaemon<>(200) {
            @Override
            protected Void call() throws Exception {
                Thread.sleep(2000);
                return null;
            }

            @Override
            protected void onTimeout() {
                timeout.countDown();
            }
        };
        fxRun(slow::start);
        assertTrue(timeout.await(10, TimeUnit.SECONDS));
        assertTrue(slow.isTimeout);

        AtomicInteger timeouts = new AtomicInteger();
        CountDownLatch finished = new CountDownLatch(1);
        // call returns at once against a 500 ms limit. The 1000 ms sleep below waits past that
        // limit to catch a late timeout.
        RunAsyncDaemon<Void> fast = new RunAsyncDaemon<>(500) {
            @Override
            protected Void call() {
                return null;
            }

            @Override
            protected void onFinish() {
                finished.countDown();
            }

            @Override
            protected void onTimeout() {
                timeouts.incrementAndGet();
            }
        };
        fxRun(fast::start);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        Thread.sleep(1000);
        assertEquals(0, timeouts.get());
        assertFalse(fast.isTimeout);
    }

    @Test
    void scheduledRepeatsUntilInterrupted() throws Exception {
        CountDownLatch runs = new CountDownLatch(3);
        // The Runnable form counts three runs at 50 ms intervals.
        RunAsyncScheduled<Void> repeat = fx(() -> RunAsyncScheduled.call(Duration.millis(50), runs::countDown));
        assertTrue(runs.await(10, TimeUnit.SECONDS));
        fxRun(repeat::interrupt);
        // After interrupt the service must no longer report running.
        assertFalse(fx(repeat::isRunning));

        CountDownLatch values = new CountDownLatch(2);
        AtomicInteger counter = new AtomicInteger();
        AtomicInteger last = new AtomicInteger();
        // counter rises by one each cycle, and its value is passed to the callback, so last ends
        // above 0.
        RunAsyncScheduled<Integer> withValue = fx(() -> RunAsyncScheduled.call(Duration.millis(50), counter::incrementAndGet, v -> {
            last.set(v);
            values.countDown();
        }));
        assertTrue(values.await(10, TimeUnit.SECONDS));
        fxRun(withValue::interrupt);
        assertTrue(0 < last.get());
    }

    @Test
    void scheduleHandlerRunsOncePerRun() throws Exception {
        AtomicInteger schedules = new AtomicInteger();
        List<Integer> seen = new CopyOnWriteArrayList<>();
        CountDownLatch runs = new CountDownLatch(3);
        // The schedule handler adds 1 before each run, so the runs see 1, 2 and 3; a handler run
        // only once would give 1, 1, 1.
        RunAsyncScheduled<Void> repeat = fx(() -> RunAsyncScheduled.call(s -> schedules.incrementAndGet(), () -> {
            seen.add(schedules.get());
            runs.countDown();
        }));
        assertTrue(runs.await(10, TimeUnit.SECONDS));
        fxRun(repeat::interrupt);
        assertEquals(List.of(1, 2, 3), seen.subList(0, 3));
    }
}
