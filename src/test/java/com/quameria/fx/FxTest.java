package com.quameria.fx;

import javafx.application.Platform;
import org.junit.jupiter.api.BeforeAll;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Base of the tests that need the JavaFX toolkit: starts it once and runs code on its thread.
 */
public abstract class FxTest {

    /**
     * Guarded by the synchronized startToolkit; it is static, so the toolkit is started once per
     * JVM, however many test classes run.
     */
    private static boolean started;

    @BeforeAll
    static synchronized void startToolkit() {
        if (started) {
            return;
        }
        // Without this, hiding the last window in one test would end the FX platform, and later
        // runLater calls would never run.
        Platform.setImplicitExit(false);
        CompletableFuture<Void> ready = new CompletableFuture<>();
        try {
            Platform.startup(() -> ready.complete(null));
        } catch (IllegalStateException e) {
            // Platform.startup throws IllegalStateException when the toolkit already runs; it is
            // then ready at once.
            ready.complete(null);
        }
        ready.join();
        started = true;
    }

    /** Runs the call on the FX thread and returns its result, rethrowing what it threw. */
    protected static <T> T fx(Callable<T> call) throws Exception {
        CompletableFuture<T> future = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                future.complete(call.call());
            } catch (Throwable e) {
                future.completeExceptionally(e);
            }
        });
        try {
            // A call that never finishes fails after 20 seconds instead of hanging the run.
            return future.get(20, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            // Errors such as a failed assertion are not Exceptions, so they stay wrapped in the
            // ExecutionException as its cause.
            if (e.getCause() instanceof Exception ex) {
                throw ex;
            }
            throw e;
        }
    }

    /** Runs the code on the FX thread and waits for it. */
    protected static void fxRun(Runnable run) throws Exception {
        fx(() -> {
            run.run();
            return null;
        });
    }

    /** Lets the FX thread work through what is queued (layout, pulses, animations started before). */
    protected static void waitFx(long millis) throws Exception {
        // The sleep gives timed work its time; the empty fxRun then returns only after all work
        // queued before it has run.
        Thread.sleep(millis);
        fxRun(() -> { });
    }
}
