/*
 * Works like EEerrs, but for a second 64-byte page filled by SetLastErrs, with its own static
 * singleton, buffer and code list, so the two classes share no state. The list pairs localized
 * strings with integer codes and is built once, from the context passed on the first getInstance
 * call.
 */
package com.ixnetro;

import android.content.Context;
import android.support.v4.util.Pair;

import java.util.Vector;

public class EElast {

    private static EElast singleInstance = null;
    private static byte[] page;
    private final static int PAGESIZE = 64;

    private static Vector<Pair<String, Integer>> LAST_ERRS;

    /**
     * Only getInstance calls this, after checking that the instance is null, so the throw guards
     * against any other path creating a second object.
     */
    private EElast() {
        if (singleInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    /**
     * Synchronized on the class so that a concurrent first call cannot build the list or the
     * buffer twice; later calls return the same object and never touch ctx.
     */
    public synchronized static EElast getInstance(Context ctx) {
        if (singleInstance == null) {
            singleInstance = new EElast();
            EElast.create_err_dict(ctx);
            page  = new byte[EElast.PAGESIZE];
        }
        return singleInstance;
    }

    /**
     * Entries stay in insertion order, which is not sorted by code (0x53 comes before 0x52), so a
     * lookup by code has to scan the whole list rather than rely on position; codes 0 and 0xff sit
     * at the start and end.
     */
    private static void create_err_dict(Context ctx){
        LAST_ERRS = new Vector<>();
        LAST_ERRS.add(Pair.create(ctx.getResources().getString(R.string.NO_ERR), 0));
        LAST_ERRS.add(Pair.create(ctx.getResources().getString(R.string.CONTACTORS_LOCKED), 0x70));
        LAST_ERRS.add(Pair.create(ctx.getResources().getString(R.string.CONTACTORS_NOT_LOCKED), 0x71));
        LAST_ERRS.add(Pair.create(ctx.getResources().getString(R.string.TIMER_KV), 0x72));
        LAST_ERRS.add(Pair.create(ctx.getResources().getString(R.string.REGULATOR_NOT_DISCONNECTED), 0x73));
        LAST_ERRS.add(Pair.create(ctx.getResources().getString(R.string.TIMER_PV), 0x74));
        LAST_ERRS.add(Pair.create(ctx.getResources().getString(R.string.TIMER_ERR_DOOR_ONE_CLOSE), 0x75));
        LAST_ERRS.add(Pair.create(ctx.getResources().getString(R.string.TIMER_ERR_DOOR_ONE_OPEN), 0x76));
        LAST_ERRS.add(Pair.create(ctx.getResources().getString(R.string.TIMER_ADJ_LEVEL), 0x60));
        LAST_ERRS.add(Pair.create(ctx.getResources().getString(R.string.REGULATOR_NOT_INSERTED), 0x61));
        LAST_ERRS.add(Pair.create(ctx.getResources().getString(R.string.REPHASE_INCOMPLETE), 0x62));
        LAST_ERRS.add(Pair.create(ctx.getResources().getString(R.string.OUT_ILB), 0x50));
        LAST_ERRS.add(Pair.create(ctx.getResources().getString(R.string.OUT_ILA), 0x51));
        LAST_ERRS.add(Pair.create(ctx.getResources().getString(R.string.MISSING_ILA), 0x53));
        LAST_ERRS.add(Pair.create(ctx.getResources().getString(R.string.MISSING_ILB), 0x52));
        LAST_ERRS.add(Pair.create(ctx.getResources().getString(R.string.TIMER_ERR_DOOR_TWO_CLOSE), 0x87));
        LAST_ERRS.add(Pair.create(ctx.getResources().getString(R.string.TIMER_ERR_DOOR_TWO_OPEN), 0x97));
        LAST_ERRS.add(Pair.create(ctx.getResources().getString(R.string.RESET_ERROR), 0x85));
        LAST_ERRS.add(Pair.create(ctx.getResources().getString(R.string.ERROR_MAP2_PRNT), 0x10));
        LAST_ERRS.add(Pair.create(ctx.getResources().getString(R.string.ERROR_MAP2_FLOOR), 0x20));
        LAST_ERRS.add(Pair.create(ctx.getResources().getString(R.string.LAST_ERR_STRUCT_END), 0xff));
    }

    /**
     * Needs a source of at least 64 bytes, or arraycopy throws before copying anything; only the
     * first 64 bytes are taken.
     */
    public void SetLastErrs(byte[] page)
    {
        System.arraycopy(page, 0, EElast.page , 0, EElast.PAGESIZE);
    }

    public byte[] GetPage()
    {
        return EElast.page;
    }

    public Vector<Pair<String, Integer>> getLastErrors(){
        return LAST_ERRS;
    }
}
