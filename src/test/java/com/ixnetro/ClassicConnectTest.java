package com.ixnetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassicConnectTest {
    @Test
    public void connectsToBondedBoardAndReadsEEprom() {
        BoardHost board = BoardHost.classic(true);
        MainActivity main = AppDriver.startMain();
        AppDriver.connectAndRead(main, board);
        String log = AppDriver.log(main);
        System.out.println(log);
        assertTrue(log.contains("Version: " + Board.VERSION));
        assertTrue(log.contains("BoardId 20240601"));
        for (int p = 0; p < 16; p++)
            if (p < 5 || (p > 7 && p < 11))
                assertArrayEquals(board.board.page(p), EEprom.getInstance().extractCurrentPage(p));
    }
}
