/*
 * Tests AnimationRenderer in two ways. The first checks that one 400 ms render reports progress
 * that rises to exactly 1 and then calls its finish callback once, timed from the render call. The
 * second checks that callbacks registered before start can add another render callback, or start a
 * new render from a finish callback, without any exception reaching the thread handler. Each test
 * ends by stopping the renderer and cancelling its statusTimer.
 */
package com.quameria.fx.utils;

import com.quameria.fx.FxTest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.util.Duration;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AnimationRendererTest extends FxTest {

    @Test
    void renderRunsProgressToOneThenFinishes() throws Exception {
        AnimationRenderer renderer = fx(AnimationRenderer::new);
        fxRun(renderer::start);
        // Callbacks append to this list and the test thread reads it after the latch, so a
        // concurrent list is used.
        List<Double> progress = new CopyOnWriteArrayList<>();
        CountDownLatch finished = new CountDownLatch(1);
        long start = System.nanoTime();
        fxRun(() -> renderer.render(Duration.millis(400), (delta, p) -> progress.add(p), () -> {
            // The -1 marks when onFinished ran, so the checks below can prove that no frame came
            // after it.
            progress.add(-1D);
            finished.countDown();
        }));
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // Timed from the render call, even right after start.
        assertTrue(400 <= TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start));
        // The extra wait lets any stray frame after onFinished be recorded before the checks run.
        waitFx(200);
        fxRun(() -> {
            renderer.stop();
            renderer.statusTimer.cancel();
        });
        // More than three entries means at least three frames besides the -1 marker.
        assertTrue(3 < progress.size(), "frames " + progress);
        assertTrue(progress.stream().anyMatch(p -> 0 < p && p < 1), "frames " + progress);
        // The loop stops before the last entry, so the -1 marker is left out of the order check;
        // for 0.1, 0.6, 1, -1 it compares only (0.1, 0.6) and (0.6, 1).
        for (int i = 1; i < progress.size() - 1; i++) {
            assertTrue(progress.get(i - 1) <= progress.get(i), "frames " + progress);
        }
        // Exactly 1 at the end, then onFinished once, then no more frames.
        assertEquals(1, progress.get(progress.size() - 2));
        assertEquals(-1, progress.getLast());
    }

    @Test
    void callbacksMayChainDuringAPulse() throws Exception {
        AnimationRenderer renderer = fx(AnimationRenderer::new);
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // The thread's own handler is saved here so the finally block can put it back.
        Thread.UncaughtExceptionHandler handler = fx(() -> Thread.currentThread().getUncaughtExceptionHandler());
        // Any exception thrown by a callback on that thread is collected in errors and checked at
        // the end.
        fxRun(() -> Thread.currentThread().setUncaughtExceptionHandler((t, e) -> errors.add(e)));
        CountDownLatch added = new CountDownLatch(1), chained = new CountDownLatch(1);
        AtomicInteger finishes = new AtomicInteger();
        // A render callback adds another, and a finished animation renders the next one.
        boolean[] once = {true};
        // Both callbacks are registered before start, so the first pulses run them while they
        // change the renderer's own state.
        renderer.addRenderCallback(delta -> {
            if (once[0]) {
                once[0] = false;
                renderer.addRenderCallback(d -> added.countDown());
            }
        });
        renderer.render(Duration.millis(100), (delta, p) -> { }, () -> {
            finishes.incrementAndGet();
            renderer.render(Duration.millis(100), (delta, p) -> { }, chained::countDown);
        });
        try {
            fxRun(renderer::start);
            assertTrue(added.await(5, TimeUnit.SECONDS) && chained.await(5, TimeUnit.SECONDS));
        } finally {
            fxRun(() -> {
                renderer.stop();
                renderer.statusTimer.cancel();
                Thread.currentThread().setUncaughtExceptionHandler(handler);
            });
        }
        // The chained render finishes through chained::countDown, so only the first render counts
        // here.
        assertEquals(1, finishes.get());
        assertEquals(List.of(), errors);
    }
}
