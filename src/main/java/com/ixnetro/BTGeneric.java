package com.ixnetro;

import android.os.Handler;
import android.util.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base for transport threads. A subclass's run() blocks in idle() until kill_thread() is called.
 */
public abstract class BTGeneric extends Thread {

    Handler connectedHandler;
    boolean done;

    private final Lock lock;


    BTGeneric() {
        connectedHandler = null;
        done = false;
        lock = new ReentrantLock();


    }

    public abstract void setHandler(Handler h, int state);

    public void registerConnectedHandler(Handler h) {
        connectedHandler = h;
    }

    public abstract void write(byte[] data);

    public final void write(String msg) {
        write(msg.getBytes());
    }


    /**
     * done is set under the lock, then notify wakes idle(). notify must hold the monitor, which is
     * why the synchronized block is needed.
     */
    public void kill_thread() {
        lock.lock();
        done = true;
        lock.unlock();

        synchronized (this) {
            this.notify();
        }

        logMsg("KILLED THREAD");
    }

    /**
     * Re-checks done under the lock, then once more inside the monitor, so a kill_thread that comes
     * between the two still wakes the wait. After an interrupt or any wakeup, the loop tests done
     * again.
     */
    void idle() {
        while (!done) {
            try {
                lock.lock();
                if (done) {
                    lock.unlock();
                    break;
                }
                lock.unlock();
                logMsg("Waiting ... ");
                synchronized (this) {
                    if (!done) this.wait();
                }
            } catch (InterruptedException iex) {
                logMsg("interrupted");
            }
        }
    }

    private void logMsg(String str) {
        if (MainActivity.DEBUG_OPT)
            Log.e(getClass().getCanonicalName(), str);
    }

}
