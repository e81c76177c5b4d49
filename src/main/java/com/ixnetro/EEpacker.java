/*
 * Builds a plain-text status report of the controller's stored settings, reading each value from
 * the EEprom singleton and taking labels and option names from Android resources. getStatus joins
 * six sections in a fixed order: admin, config (which also appends the service options), doors,
 * times, error counters and last errors. Most stored flags are used directly as indices into
 * resource arrays such as no_yes, so each value must be below that array's length. The error-name
 * list is loaded once in the constructor, while the last-error name list is fetched again on each
 * report.
 */
package com.ixnetro;

import android.content.Context;
import android.support.v4.util.Pair;

import java.util.Locale;
import java.util.Vector;

class EEpacker
{
    private final Context context;
    /**
     * The singleton is captured once here, but getErrors and getLastErrors call
     * EEprom.getInstance() again rather than using this field.
     */
    private final EEprom ee = EEprom.getInstance();
    /**
     * Each pair holds an error name and an Integer position, which getErrors passes to Hex.Num
     * with the error byte block; pairs whose second is null are skipped.
     */
    private final Vector<Pair<String,Integer>> TEXT_IT;

    public EEpacker(Context context)
    {
        this.context = context;
        // The error list is fetched once here and reused by every later getStatus call on this
        // instance.
        TEXT_IT = EEerrs.getInstance(context).getAllErrors();
    }

    /**
     * Each section heading is wrapped in asterisks and followed by that section's lines, each
     * ending in a newline; a section that yields no lines still prints its heading.
     */
    public String getStatus()
    {
        return "*Admin*\n"
                + getAdminStatus()
                + "*Config*\n"
                + getConfigStatus()
                + "*Porte*\n"
                + getDoors()
                + "*Tempi*\n"
                + getTempi()
                + "*Errors*\n"
                + getErrors()
                + "*Last Errors*\n"
                + getLastErrors()
                ;
    }

    private String getAdminStatus()
    {
        // Labels are left-justified and padded to 14 characters by %-14s so the values line up.
        // Every flag except the map value indexes its resource array directly, so an out-of-range
        // stored value throws ArrayIndexOutOfBoundsException instead of printing.
        return   String.format("-- %-14s: %s\n", context.getResources().getString(R.string.ADMIN_BOARD_ID), MainActivity.BoardId)
                +String.format("-- %-14s: %s\n", context.getResources().getString(R.string.ADMIN_BCP), context.getResources().getStringArray(R.array.no_yes)[ee.bcpEnabled()])
                +String.format("-- %-14s: %s\n", context.getResources().getString(R.string.ADMIN_SCI0), context.getResources().getStringArray(R.array.no_yes)[ee.optSCI0()])
                +String.format("-- %-14s: %s\n", context.getResources().getString(R.string.ADMIN_SCI0_CHANNELS), context.getResources().getStringArray(R.array.no_yes)[ee.channels()])
                +String.format("-- %-14s: %s\n", context.getResources().getString(R.string.ADMIN_MAP), ee.sigMap())
                +String.format("-- %-14s: %s\n", context.getResources().getString(R.string.ADMIN_RESERVATION), context.getResources().getStringArray(R.array.no_yes)[ee.booking()])
                +String.format("-- %-14s: %s\n", context.getResources().getString(R.string.ADMIN_SHABBAT), context.getResources().getStringArray(R.array.no_yes)[ee.shabbatEnabled()])
                +String.format("-- %-14s: %s\n", context.getResources().getString(R.string.ADMIN_BOARD_TYPE), context.getResources().getStringArray(R.array.board_type)[ee.boardType()]);
    }

    private String getService()
    {
        // Reached only through getConfigStatus, and its lines are unpadded. The ISP speed flag is
        // inverted with 1 minus the value, so a stored 0 shows the second no_yes entry and a
        // stored 1 shows the first.
        return String.format("-- %s: %s\n", context.getResources().getString(R.string.SERVICE_HAS_AUTO_RETURN), context.getResources().getStringArray(R.array.no_yes)[ee.hasAutoReturn()])
                +String.format("-- %s: %s\n", context.getResources().getString(R.string.SERVICE_AUTO_RETURN_FLOOR), String.format(Locale.getDefault(),"%3d",ee.autoReturnFloor()))
                +String.format("-- %s: %s\n", context.getResources().getString(R.string.SERVICE_HAS_RES_FOR_LOW_SPEED), context.getResources().getStringArray(R.array.no_yes)[ee.hasResForLowSpeed()])
                +String.format("-- %s: %s\n", context.getResources().getString(R.string.SERVICE_HANDICAP), context.getResources().getStringArray(R.array.no_yes)[ee.handicapService()])
                +String.format("-- %s: %s\n", context.getResources().getString(R.string.SERVICE_HAS_IKO), context.getResources().getStringArray(R.array.no_yes)[ee.hasIKO()])
                +String.format("-- %s: %s\n", context.getResources().getString(R.string.SERVICE_MAN_ON_BOARD), context.getResources().getStringArray(R.array.no_yes)[ee.manOnBoard()])
                +String.format("-- %s: %s\n", context.getResources().getString(R.string.SERVICE_FIRE_PROTECTION), context.getResources().getStringArray(R.array.no_yes)[ee.fireProtection()])
                +String.format("-- %s: %s\n", context.getResources().getString(R.string.SERVICE_ISP_SPEED), context.getResources().getStringArray(R.array.no_yes)[1 - ee.ispSpeed()])
                +String.format("-- %s: %s\n", context.getResources().getString(R.string.SERVICE_OPT_GONG), context.getResources().getStringArray(R.array.gong_options)[ee.optGong()]);
    }

    private String getConfigStatus()
    {

        // The engine type goes on its own indented line. The top floor is stored zero-based and
        // shown plus one, so a stored 7 prints "  8"; the other numbers are shown as stored,
        // right-aligned in three characters.
        return   String.format("-- %-16s:\n -- %s\n", context.getResources().getString(R.string.CONFIG_ENG_TYPE), context.getResources().getStringArray(R.array.eng_type)[ee.engType()])
                +String.format("--- %s: %s\n",context.getResources().getString(R.string.CONFIG_TOP_FLOOR),  String.format(Locale.getDefault(),"%3d",ee.topFloor() + 1))
                +String.format("--- %s: %s\n",context.getResources().getString(R.string.CONFIG_MAIN_FLOOR), String.format(Locale.getDefault(),"%3d",ee.mainFloor()))
                +String.format("--- %s: %s\n",context.getResources().getString(R.string.CONFIG_ERRORS_ALLOWED), String.format(Locale.getDefault(),"%3d",ee.errorsAllowed()))
                +String.format("--- %s: %s\n",context.getResources().getString(R.string.CONFIG_FLOOR_OFFSET), String.format(Locale.getDefault(),"%3d",ee.floorOffset()))
                +getService();

    }

    private String getDoors()
    {
        // The general door settings come first.
        String[] doorTypes = context.getResources().getStringArray(R.array.door_type_option);
        // The range check clamps only the index used for the type label; the conditions further
        // down read ee.doorOption() again and see the unclamped value.
        int doorTypeOption = ee.doorOption();
        if (doorTypeOption < 0 || doorTypeOption >= doorTypes.length) {
            doorTypeOption = 0;
        }
        String doorType = doorTypes[doorTypeOption];
        StringBuilder sb = new StringBuilder(String.format("-- %s: %s\n", context.getResources().getString(R.string.DOORS_TYPE), doorType));
        // The closed-door and door-engine lines appear only for a positive door option, and they
        // print the literal strings Si/No rather than using the no_yes array.
        if (ee.doorOption() > 0)
        {
            sb.append(String.format("-- %s: %s\n", context.getResources().getString(R.string.SERVICE_DOOR_CLOSED), (ee.closeDoor()==1)?"Si":"No"));
            sb.append(String.format("-- %s: %s\n", context.getResources().getString(R.string.SERVICE_DOOR_ENGINE), (ee.doorEngine()==1)?"Si":"No"));
        }
        sb.append(String.format("-- %s: %s\n", context.getResources().getString(R.string.DOORS_NR), (ee.optTwoDoors()==1)?"Si":"No"));

        // A per-floor list is printed only when two doors are set and the door option is nonzero.
        // The loop runs from 0 up to topFloor inclusive, so a stored top floor of 3 gives four
        // lines, floors 0 to 3. Floor numbers here are zero-based, unlike the top floor shown in
        // the config section.
        if ((ee.optTwoDoors() == 1) && (ee.doorOption() != 0))
        {
            for (int i = 0; i <= ee.topFloor(); ++i)
            {
                String[] doorLabels = context.getResources().getStringArray(R.array.door_selector);
                String doorLabel;
                // A floor flagged by indDoor always gets the fifth label (index 4), whatever its
                // door type; otherwise doorType(i) indexes the label array directly.
                if (ee.indDoor(i) == 1)
                    doorLabel = doorLabels[4];
                else
                    doorLabel = doorLabels[ee.doorType(i)];
                sb.append(String.format("-- %s: %s\n", String.format(Locale.getDefault(),"%s %2d",context.getResources().getString(R.string.FLOOR), i), doorLabel));
            }
        }
        return sb.toString();
    }

    private String getTempi()
    {
        String result = "";

        Locale locale = Locale.getDefault();

        int[] submenu_arr;

        // Tempi principali
        submenu_arr = context.getResources().getIntArray(R.array.kv_time);
        // The raw stored value is passed with the resource table to Hex.find_loc, and the table
        // entry at the returned position is what gets formatted, not the stored value itself. The
        // same pattern repeats for every table-backed time below.
        result +=String.format("-- %s: %s\n", context.getResources().getString(R.string.KV_RUNNING_TIME), Hex.formatTime(submenu_arr[Hex.find_loc(ee.kvRunningTime(), submenu_arr)]) );

        submenu_arr = context.getResources().getIntArray(R.array.pv_time);
        result +=String.format("-- %s: %s\n", context.getResources().getString(R.string.PV_RUNNING_TIME), Hex.formatTime(submenu_arr[Hex.find_loc(ee.pvRunningTime(), submenu_arr)]) );

        submenu_arr = context.getResources().getIntArray(R.array.busy_time);
        result +=String.format("-- %s: %s\n", context.getResources().getString(R.string.BUSY_CAR_TIME), Hex.formatTime(submenu_arr[Hex.find_loc(ee.stdBusyCar(), submenu_arr)]) );

        // Tempo gong
        submenu_arr = context.getResources().getIntArray(R.array.gong_times);
        // The gong time and the next-start delay use Hex.formatDecTime, whereas the three running
        // and busy times above use Hex.formatTime.
        result +=String.format("-- %s: %s\n", context.getResources().getString(R.string.GONG_TIME), Hex.formatDecTime(submenu_arr[Hex.find_loc(ee.gongTime(), submenu_arr)]) );

        // next start delay time
        submenu_arr = context.getResources().getIntArray(R.array.next_start_delay);
        result +=String.format("-- %s: %s\n", context.getResources().getString(R.string.NEXT_START_DELAY_TIME), Hex.formatDecTime(submenu_arr[Hex.find_loc(ee.nextStartDelayTime(), submenu_arr)]) );

        // Tempi dedicati se c'e' la opzione porte
        if (ee.doorOption() > 0)
        {
            // These four tables are loaded only when the door option is positive, matching the
            // condition used for the extra door lines in getDoors.
            int[] open_start_delay = context.getResources().getIntArray(R.array.open_start_delay);
            int[] open_end_delay = context.getResources().getIntArray(R.array.open_end_delay);
            int[] open_door_time = context.getResources().getIntArray(R.array.open_door_time);
            int[] close_door_time = context.getResources().getIntArray(R.array.close_door_time);

            result +=String.format("-- %s: %s\n", context.getResources().getString(R.string.DOOR_OPENING_TIME), Hex.formatTime(open_door_time[Hex.find_loc(ee.doorOpeningTime(), open_door_time)]) );
            result +=String.format("-- %s: %s\n", context.getResources().getString(R.string.DOOR_CLOSING_TIME), Hex.formatTime(close_door_time[Hex.find_loc(ee.doorClosingTime(), close_door_time)]) );
            result +=String.format("-- %s: %s\n", context.getResources().getString(R.string.SMALL_DELAY_START_OPEN_TIME), Hex.formatDecTime(open_start_delay[Hex.find_loc(ee.smallDelayStartOpenTime(), open_start_delay)]) );
            result +=String.format("-- %s: %s\n", context.getResources().getString(R.string.SMALL_DELAY_END_OPEN_TIME), Hex.formatDecTime(open_end_delay[Hex.find_loc(ee.smallDelayEndOpenTime(), open_end_delay)]) );

        }

        // Altri tempi
        if ((ee.engType() == 3) || (ee.engType() == 4))
        {
            // Engine types 3 and 4 print the auto-return time as a plain minute count, with no
            // table lookup; only type 4 adds the exclusion time, which does go through its table.
            result +=String.format(locale, "-- %s: %s\n", context.getResources().getString(R.string.OLEO_AUTO_RETURN_TIME), String.format(locale,"%d min", ee.oleoAutoReturnTime()));
            if (ee.engType() == 4)
            {
                int[] time_excl_res = context.getResources().getIntArray(R.array.time_excl_res);
                result +=String.format("-- %s: %s\n", context.getResources().getString(R.string.TIME_EXCL_RES), Hex.formatDecTime(time_excl_res[Hex.find_loc(ee.exclResTime(), time_excl_res)]) );
            }
        }
        else if (ee.hasAutoReturn() == 1)
        {
            // This branch is reached only for other engine types with auto-return enabled. Type 0
            // or any type above 5 prints the not-selected text; types 1, 2 and 5 print the stored
            // exclusion time plus one in seconds, so a stored 9 shows "10 sec".
            if ((ee.engType() == 0) || (ee.engType() > 5))
                result +=String.format(locale, "-- %s: %s\n", context.getResources().getString(R.string.TIME_EXCL_RES), context.getResources().getString(R.string.NOT_SELECTED));
            else
                result +=String.format(locale, "-- %s: %s\n", context.getResources().getString(R.string.TIME_EXCL_RES), String.format(locale,"%d sec",ee.exclResTime() + 1));
        }

        return result;
    }

    private String getErrors()
    {
        Locale locale = Locale.getDefault();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < TEXT_IT.size(); i++)
        {
            Pair<String, Integer> it = TEXT_IT.elementAt(i);
            if (it.second != null)
            {
                // The count is printed in decimal for each named error that has a position, in the
                // order the list returned them.
                int nr = Hex.Num(EEprom.getInstance().getErrors(), it.second);

                sb.append(String.format(locale, "%s: %s\n", it.first, String.format(locale, "%d", nr)));
            }
        }
        return sb.toString();
    }

    private String getLastErrors()
    {
        Vector<Pair<String, Integer>> le = EElast.getInstance(context).getLastErrors();
        Locale locale = Locale.getDefault();
        StringBuilder sb = new StringBuilder();
        byte[] lasterr = EEprom.getInstance().getLastErrors();
        // The last-error block is read as up to 16 pairs: the value at 2*i is an index into the
        // last-error name list and the value at 2*i+1 is a floor, so i = 3 reads positions 6 and
        // 7. Reading stops at the first zero index, or at an index not below the list size, so any
        // entries after it are never shown.
        for (int i = 0; i < 16; i++)
        {
            int err_it = Hex.Num(lasterr, i*2);
            if (err_it == 0)
                break;
            if (err_it >= le.size())
                break;
            int floor = Hex.Num(lasterr, i*2 + 1);
            Pair<String, Integer> it = le.elementAt(err_it);
            if (it.second != null)
            {
                // A floor above 15 prints as "--" in place of the abbreviated floor number.
                String floorStr = (floor <= 15)
                        ? String.format(Locale.getDefault(), "%s %3d", context.getResources().getString(R.string.floor_abbr), floor)
                        : "--";
                // The pair's Integer is shown as two hex digits in brackets before the name, so 26
                // prints as "[1a]".
                sb.append(String.format(locale, "%s: %s\n", String.format("[%02x] %s", it.second, it.first), floorStr));
            }
        }
        return sb.toString();
    }



}
