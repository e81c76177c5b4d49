/*
 * Checks the APN tables: the country names come in a fixed order, and each country has a provider
 * list and an APN list of equal length, both starting with the no-choice placeholder.
 */
package com.ixnetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APNCollectorTest {
    @Test
    public void countriesInOrderThenProvidersAndApnsOfEach() {
        APNCollector apn = new APNCollector();
        String[] countries = apn.listOfCountries();
        assertArrayEquals(new String[]{"AUSTRALIA", "AUSTRIA", "ISRAELE", "ITALIA", "ARABIA SAUDITA", "REGNO UNITO"},
                countries);
        for (int c = 0; c < countries.length; c++) {
            // Providers and APNs are parallel arrays, where one index names a provider and its
            // APN. So their lengths must match, and each list holds more than the placeholder.
            String[] providers = apn.listOfProviders(c), apns = apn.listOfApn(c);
            assertEquals(countries[c], providers.length, apns.length);
            assertTrue(countries[c], providers.length > 1);
            assertEquals("Nessuna selezione", providers[0]); // index 0: no choice
            assertEquals("Nessuna selezione", apns[0]);
        }
        // By the order asserted above, country index 3 is ITALIA, 2 is ISRAELE and 5 is REGNO
        // UNITO.
        assertEquals("TIM", apn.listOfProviders(3)[1]);
        assertEquals("ibox.tim.it", apn.listOfApn(3)[1]);
        assertEquals("Orange", apn.listOfProviders(2)[3]);
        assertEquals("orangeinternet", apn.listOfApn(2)[3]);
        assertEquals("VOXI", apn.listOfProviders(5)[27]);
        assertEquals("pp.vodafone.co.uk", apn.listOfApn(5)[27]);
    }
}
