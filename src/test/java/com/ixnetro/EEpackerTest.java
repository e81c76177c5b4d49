package com.ixnetro;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The status report: its sections and the lines each shows only under its settings. */
@RunWith(RobolectricTestRunner.class)
public class EEpackerTest {
    private static final String[] SECTIONS = {"*Admin*", "*Config*", "*Porte*", "*Tempi*", "*Errors*", "*Last Errors*"};
    private final EEprom ee = EEprom.getInstance();

    @Test
    public void doorLinesFollowDoorOptionAndTwoDoors() {
        clear();
        ee.optTwoDoors(1);
        ee.topFloor(2);
        assertEquals("-- Door type: No doors\n-- Two doors: Si\n", section("*Porte*"));
        ee.optTwoDoors(0);
        ee.doorOption(2);
        ee.closeDoor(1);
        assertEquals("-- Door type: Door type 2\n-- Doors kept closed: Si\n-- Door engine: No\n-- Two doors: No\n",
                section("*Porte*"));
        // two doors and a door option: a line per floor up to the top floor; an individual door wins
        ee.doorOption(1);
        ee.closeDoor(0);
        ee.doorEngine(1);
        ee.optTwoDoors(1);
        ee.indDoor(1, 1);
        ee.doorType(1, 2);
        ee.doorType(2, 3);
        ee.indDoor(3, 1);
        assertEquals("-- Door type: Door type 1\n-- Doors kept closed: No\n-- Door engine: Si\n-- Two doors: Si\n"
                + "-- Floor  0: Door type 0\n-- Floor  1: Individual door\n-- Floor  2: Door type 3\n", section("*Porte*"));
    }

    @Test
    public void timeLinesFollowDoorOptionAndEngineType() {
        // {door option, engine type, auto return, oleo auto-return time, exclusion time}, then the lines after the first five
        Object[][] cases = {
                {0, 2, 0, 0, 0, ""},
                {1, 2, 0, 0, 0, "Door opening time:  2 sec|Door closing time:  2 sec|Delay at start of opening: 0.0 sec|Delay at end of opening: 0.0 sec"},
                // as the Timers rows show them: the stored minutes, the exclusion table entry in tenths
                {0, 3, 1, 4, 0, "Hydraulic auto return time: 4 min"},
                {0, 4, 0, 60, 25, "Hydraulic auto return time: 60 min|Exclusion time: 2.5 sec"},
                {0, 2, 1, 0, 29, "Exclusion time: 30 sec"},
                {0, 5, 1, 0, 9, "Exclusion time: 10 sec"},
                {0, 0, 1, 0, 9, "Exclusion time: Not selected"},
                {0, 6, 1, 0, 9, "Exclusion time: Not selected"},
        };
        for (Object[] c : cases) {
            clear();
            ee.doorOption((int) c[0]);
            ee.engType((int) c[1]);
            ee.hasAutoReturn((int) c[2]);
            ee.oleoAutoReturnTime((int) c[3]);
            ee.exclResTime((int) c[4]);
            List<String> lines = Arrays.asList(section("*Tempi*").split("\n"));
            assertEquals(Arrays.toString(c), c[5], String.join("|", lines.subList(5, lines.size())).replace("-- ", ""));
        }
    }

    @Test
    public void errorsShowEachCounterAndLastErrorsStopAtAnEndRecord() {
        clear();
        byte[] counts = new byte[32];
        for (int i = 0; i < 16; i++) counts[16 + i] = (byte) (i + 1);
        counts[31] = (byte) 200;
        ee.setEEpromPage(1, Hex.hexAsciiEncoded(counts, 32));
        // records (error index, floor): an index of 0 ends the list, a floor above 15 shows "--"
        ee.setEEpromPage(3, ("030F111400000505" + "0".repeat(48)).getBytes());
        ee.cacheEEprom();
        assertEquals("Door 1 closing timeout: 1\nDoor 1 opening timeout: 2\nContactors locked: 3\nKV timeout: 4\n"
                + "PV timeout: 5\nLevelling timeout: 6\nRegulator not inserted: 7\nRegulator not disconnected: 9\n"
                + "Out of ILB: 10\nOut of ILA: 11\nMissing ILA: 13\nMissing ILB: 14\nDoor 2 closing timeout: 15\n"
                + "Door 2 opening timeout: 200\n", section("*Errors*"));
        assertEquals("[72] KV timeout: Fl.  15\n[85] Reset error: --\n", section("*Last Errors*"));
        // an index past the known errors ends the list too
        ee.setEEpromPage(3, ("0302FF000302" + "0".repeat(52)).getBytes());
        ee.cacheEEprom();
        assertEquals("[72] KV timeout: Fl.   2\n", section("*Last Errors*"));
    }

    /** Pages 0, 1 and 3 all zero. */
    private void clear() {
        for (int p : new int[]{0, 1, 3}) ee.setEEpromPage(p, Hex.hexAsciiEncoded(new byte[32], 32));
        ee.cacheEEprom();
    }

    /** The report's text under one section header, up to the next. */
    private static String section(String header) {
        String status = new EEpacker(RuntimeEnvironment.getApplication()).getStatus();
        int start = status.indexOf(header + "\n") + header.length() + 1;
        int next = Arrays.asList(SECTIONS).indexOf(header) + 1;
        return status.substring(start, next < SECTIONS.length ? status.indexOf(SECTIONS[next] + "\n") : status.length());
    }
}
