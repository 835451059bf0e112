/*
 * Checks IOSpeedService, a process-wide singleton that on each timer tick tells each item's
 * listeners how many bytes the item gained since the last tick, and tells service listeners the
 * sum. All tests share that singleton, so each one calls shutdown in finally, the first removes
 * the service listener it added, and items created earlier stay registered. Ticks run on another
 * thread, so listeners push onto blocking queues and next waits on them.
 */
package com.quameria.io;

import com.quameria.java.bean.CallbackArg;
import org.junit.jupiter.api.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IOSpeedServiceTest {

    /**
     * Waits up to 20 seconds so a stalled timer fails the test instead of hanging it.
     */
    private static double next(BlockingQueue<Double> queue) throws InterruptedException {
        Double value = queue.poll(20, TimeUnit.SECONDS);
        assertNotNull(value, "no tick");
        return value;
    }

    @Test
    void eachTickReportsDeltasAndFeedsThemIntoTheTotal() throws Exception {
        IOSpeedService service = IOSpeedService.getInstance();
        // Salt 0 makes deltas exact, and reset gives a total that starts from the bytes pushed
        // here.
        service.setSalt(0);
        service.reset();
        BlockingQueue<Double> a = new LinkedBlockingQueue<>(), b = new LinkedBlockingQueue<>(), total = new LinkedBlockingQueue<>();
        IOSpeedService.Item itemA = service.createItem("a");
        IOSpeedService.Item itemB = service.createItem();
        assertSame(itemA, service.item("a"));
        itemA.addBufferListener(a::add);
        itemB.addBufferListener(b::add);
        CallbackArg<Double> totalListener = total::add;
        service.addBufferListener(totalListener);
        try {
            itemA.push(2000);
            itemA.push(3000);
            itemB.push(2000);
            // The first tick runs at once.
            service.start(500);
            assertTrue(service.isRunning());
            // The 2000 and 3000 pushed before the first tick give 5000 for a, 2000 for b and 7000
            // in total.
            assertEquals(5000, next(a));
            assertEquals(2000, next(b));
            assertEquals(7000, next(total));
            assertEquals(7000, service.getTotalBuffer());

            // Only the growth since the last tick is reported; jitter of ±salt comes with traffic only.
            service.setSalt(10);
            itemA.push(3000);
            double deltaA, deltaB, deltaTotal;
            // Ticks keep arriving every 500 ms, so ticks that ran before the push landed are
            // skipped. All three queues are read each round to keep them in step.
            do {
                deltaA = next(a);
                deltaB = next(b);
                deltaTotal = next(total);
            } while (deltaA == 0);
            assertTrue(Math.abs(deltaA - 3000) <= 10, "delta " + deltaA);
            assertEquals(0, deltaB);
            assertTrue(Math.abs(deltaTotal - deltaA) <= 10, "total delta " + deltaTotal);
            // The total grows by the reported delta, salt included, not by the bytes pushed.
            assertEquals(7000 + deltaA, service.getTotalBuffer());
            // The next tick is idle.
            assertEquals(0, next(a));
            assertEquals(0, next(total));
            service.shutdown();
            assertFalse(service.isRunning());
        } finally {
            service.shutdown();
            service.removeBufferListener(totalListener);
        }
    }

    @Test
    void bytesPushedWhileListenersRunComeInTheNextTick() throws Exception {
        IOSpeedService service = IOSpeedService.getInstance();
        service.setSalt(0);
        BlockingQueue<Double> deltas = new LinkedBlockingQueue<>();
        IOSpeedService.Item item = service.createItem();
        item.push(100);
        // The 5 bytes pushed inside the listener during the first tick must not join that tick's
        // 100 but arrive as the next delta.
        item.addBufferListener(d -> {
            deltas.add(d);
            if (d == 100) item.push(5);
        });
        service.start(100);
        try {
            assertEquals(100, next(deltas));
            assertEquals(5, next(deltas));
        } finally {
            service.shutdown();
        }
    }

    @Test
    void anItemCreatedDuringATickLeavesTheTimerRunning() throws Exception {
        IOSpeedService service = IOSpeedService.getInstance();
        BlockingQueue<Double> deltas = new LinkedBlockingQueue<>();
        // "1" comes after "0" in the map's order, so the tick goes on past the new item.
        service.createItem("0").addBufferListener(d -> service.createItem());
        service.createItem("1").addBufferListener(deltas::add);
        service.start(100);
        try {
            // Any delta from item "1" shows the tick got past the item created in item "0"'s
            // listener.
            next(deltas);
        } finally {
            service.shutdown();
        }
    }
}
