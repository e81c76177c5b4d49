/*
 * Keeps one process-wide set of data: a 64-byte page buffer filled by SetErrs and read through
 * GetPage, and a fixed list pairing localized strings with integer codes, built once on the first
 * getInstance call. All of this state is static, so every caller shares the same page and the same
 * list.
 */
package com.ixnetro;

import android.content.Context;
import android.support.v4.util.Pair;

import java.util.Vector;

public class EEerrs {

    private static EEerrs singleInstance = null;
    private static byte[] page;
    private final static int PAGESIZE = 64;

    private static Vector<Pair<String, Integer>> ALL_ERRS;

    private EEerrs() {
        if (singleInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    /**
     * Synchronized so that two first calls cannot both build the instance; the context is read
     * only on that first call, and later calls ignore it.
     */
    public synchronized static EEerrs getInstance(Context ctx) {
        if (singleInstance == null) {
            singleInstance = new EEerrs();
            EEerrs.page  = new byte[EEerrs.PAGESIZE];
            EEerrs.create_err_dict(ctx);
        }
        return singleInstance;
    }

    /**
     * Copies exactly PAGESIZE bytes from the start of the argument into the shared page; a shorter
     * array makes arraycopy throw, and a longer one has its tail ignored.
     */
    public void SetErrs(byte[] page)
    {
        System.arraycopy(page, 0, EEerrs.page, 0, EEerrs.PAGESIZE);
    }

    /**
     * Returns the shared buffer itself, so later SetErrs calls change what any holder of this
     * array sees.
     */
    public byte[] GetPage()
    {
        return EEerrs.page;
    }

    private static void create_err_dict(Context ctx){
        ALL_ERRS = new Vector<>();
        ALL_ERRS.add(Pair.create(ctx.getResources().getString(R.string.TIMER_ERR_DOOR_ONE_CLOSE), 0x10));
        ALL_ERRS.add(Pair.create(ctx.getResources().getString(R.string.TIMER_ERR_DOOR_ONE_OPEN), 0x11));
        ALL_ERRS.add(Pair.create(ctx.getResources().getString(R.string.CONTACTORS_LOCKED), 0x12));
        ALL_ERRS.add(Pair.create(ctx.getResources().getString(R.string.TIMER_KV), 0x13));
        ALL_ERRS.add(Pair.create(ctx.getResources().getString(R.string.TIMER_PV), 0x14));
        ALL_ERRS.add(Pair.create(ctx.getResources().getString(R.string.TIMER_ADJ_LEVEL), 0x15));
        ALL_ERRS.add(Pair.create(ctx.getResources().getString(R.string.REGULATOR_NOT_INSERTED), 0x16));
        ALL_ERRS.add(Pair.create(ctx.getResources().getString(R.string.REGULATOR_NOT_DISCONNECTED), 0x18));
        ALL_ERRS.add(Pair.create(ctx.getResources().getString(R.string.OUT_ILB), 0x19));
        ALL_ERRS.add(Pair.create(ctx.getResources().getString(R.string.OUT_ILA), 0x1a));
        ALL_ERRS.add(Pair.create(ctx.getResources().getString(R.string.MISSING_ILA), 0x1c));
        ALL_ERRS.add(Pair.create(ctx.getResources().getString(R.string.MISSING_ILB), 0x1d));
        ALL_ERRS.add(Pair.create(ctx.getResources().getString(R.string.TIMER_ERR_DOOR_TWO_CLOSE), 0x1e));
        ALL_ERRS.add(Pair.create(ctx.getResources().getString(R.string.TIMER_ERR_DOOR_TWO_OPEN), 0x1f));
    }

    public Vector<Pair<String, Integer>> getAllErrors(){
        return ALL_ERRS;
    }
}
