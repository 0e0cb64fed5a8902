/*
 * Rows handed from a reader thread to the source input. The reader puts rows and then finishes
 * or fails; the consumer polls with a timeout. A reader failure is thrown to the consumer once
 * the rows before it have been taken.
 */
package kd.bos.mservice.qing.dpp.sourceinput;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BlockedRowDataIterator {

    private final BlockingQueue<Object[]> rows;
    private volatile boolean finished = false;
    private volatile boolean closed = false;
    private volatile Throwable failure;

    /**
     * A null capacity gives an unbounded queue.
     */
    public BlockedRowDataIterator(Integer capacity) {
        this.rows = capacity == null ? new LinkedBlockingQueue<Object[]>() : new LinkedBlockingQueue<Object[]>(capacity);
    }

    /**
     * Waits while the queue is full; returns false once the consumer has closed the iterator.
     */
    public boolean put(Object[] row) throws InterruptedException {
        while (!closed) {
            if (rows.offer(row, 100, TimeUnit.MILLISECONDS)) {
                return true;
            }
        }
        return false;
    }

    public void finish() {
        finished = true;
    }

    public void fail(Throwable e) {
        failure = e;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean hasNext() {
        return !(finished && rows.isEmpty());
    }

    /**
     * The next row, or null when none came within the timeout.
     */
    public Object[] next(long timeout, TimeUnit unit) throws Exception {
        Object[] row = rows.poll(timeout, unit);
        if (row == null && failure != null) {
            throw new Exception("read data failed", failure);
        }
        return row;
    }

    public void close() {
        closed = true;
        rows.clear();
    }
}
