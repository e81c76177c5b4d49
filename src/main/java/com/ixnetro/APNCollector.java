/*
 * Holds a fixed, in-memory table of mobile data access point names grouped by country, built once
 * in the constructor by one private fill method per country. Each fill method builds an Entry list
 * that pairs a display name with an APN string, and wraps it in a CountryCollector under a country
 * label. Callers first read listOfCountries, then pass the chosen array index as pos to listOfApn
 * or listOfProviders. The index lines up because all three read the same PROVIDERS list in
 * insertion order.
 */
package com.ixnetro;

import java.util.ArrayList;

public class APNCollector
{
	/**
	 * Countries in the order the constructor adds them; this order defines both the pos index
	 * accepted by listOfApn and listOfProviders and the order of listOfCountries.
	 */
	ArrayList<CountryCollector> PROVIDERS;
	public APNCollector()
	{
		// The capacity of 32 only presizes the list. Six countries are added, so reordering these
		// calls changes which pos selects which country: pos 0 is Australia, 2 Israel, 4 Saudi
		// Arabia and 5 the United Kingdom.
		PROVIDERS= new ArrayList<CountryCollector>(32);
		PROVIDERS.add(fill_australia());
		PROVIDERS.add( fill_austria());
		PROVIDERS.add(fill_israel());
		PROVIDERS.add( fill_italy());
		PROVIDERS.add(fill_saudi_arabia());
		PROVIDERS.add(fill_uk());
	}
	private CountryCollector fill_saudi_arabia()
	{
		ArrayList<Entry> list = new ArrayList<Entry>(32);
		// Every country list gets this placeholder first, with the same text as name and APN, so
		// the first Entry is the no-selection choice and real providers follow it.
		list.add(new Entry("Nessuna selezione","Nessuna selezione"));
		list.add(new Entry("STC","jawalnet.com.sa"));
		list.add(new Entry("STC MMS","mms.net.sa"));
		return new CountryCollector("ARABIA SAUDITA",list);
	}
	private CountryCollector fill_australia()
	{
		ArrayList<Entry> list = new ArrayList<Entry>(32);
		list.add(new Entry("Nessuna selezione","Nessuna selezione"));
		list.add(new Entry("Amaysim","internet"));
		list.add(new Entry("Optus","internet"));
		list.add(new Entry("Telstra","telstra.internet"));
		list.add(new Entry("Telstra (data bundles)","telstra.datapack"));
		list.add(new Entry("Telstra (pay by time)","telstra.pcpack"));
		list.add(new Entry("Three","3netaccess"));
		list.add(new Entry("Vodafone","vfinternet.au"));
		return new CountryCollector("AUSTRALIA",list);
	}
	private CountryCollector fill_austria()
	{
		ArrayList<Entry> list = new ArrayList<Entry>(32);
		list.add(new Entry("Nessuna selezione","Nessuna selezione"));
		list.add(new Entry("A1","a1.net"));
		list.add(new Entry("BOB (A1)","bob.at"));
		list.add(new Entry("Mobilkom (A1)","AON.Data"));
		list.add(new Entry("T-Mobile","gprsinternet"));
		list.add(new Entry("Telering","web"));
		list.add(new Entry("Drei","drei.at"));
		list.add(new Entry("One","web.one.at"));
		list.add(new Entry("Austria","Orange"));
		list.add(new Entry("Yesss","web.yesss.at"));
		return new CountryCollector("AUSTRIA",list);
	}
	private CountryCollector fill_italy()
	{
		ArrayList<Entry> list = new ArrayList<Entry>(32);
		list.add(new Entry("Nessuna selezione","Nessuna selezione"));
		list.add(new Entry("TIM","ibox.tim.it"));
		list.add(new Entry("Vodafone","mobile.vodafone.it"));
		list.add(new Entry("Wind3","internet.it"));
		list.add(new Entry("Postemobili","wap.postemobili.it"));
		list.add(new Entry("Tiscali","tiscalimobileinternet"));
		list.add(new Entry("Fastweb","apn.fastweb.it"));
		list.add(new Entry("CoopVoce","internet.coopvoce.it"));
		list.add(new Entry("Kena Mobile","web.kenamobile.it"));
		list.add(new Entry("Ho-mobile","web.ho-mobile.it"));
		list.add(new Entry("Very Mobile","internet.it "));
		list.add(new Entry("Optima Mobile","dataonly.optima.it"));
		list.add(new Entry("Digi Mobil ITALIA","digi.mobile"));
		list.add(new Entry("Iliad","iliad"));
		return new CountryCollector("ITALIA",list);
	}
	private CountryCollector fill_israel()
	{
		ArrayList<Entry> list = new ArrayList<Entry>(32);
		list.add(new Entry("Nessuna selezione","Nessuna selezione"));
		list.add(new Entry("Cellcom","internetg"));
		list.add(new Entry("MTC-Vodafone","apn01"));
		list.add(new Entry("Orange","orangeinternet"));
		return new CountryCollector("ISRAELE",list);
	}
	private CountryCollector fill_uk()
	{
		ArrayList<Entry> list = new ArrayList<Entry>(32);
		list.add(new Entry("Nessuna selezione","Nessuna selezione"));
		list.add(new Entry("1pMobile","data.uk"));
		// Several providers share the APN string everywhere, and data.uk and pp.vodafone.co.uk
		// also repeat below, so an APN value does not identify a single provider.
		list.add(new Entry("ASDA Mobile","everywhere"));
		list.add(new Entry("BT Mobile","everywhere"));
		list.add(new Entry("CMLink","everywhere"));
		list.add(new Entry("Co-operative Mobile","everywhere"));
		list.add(new Entry("CUniq","3GNET"));
		list.add(new Entry("Ecotalk","everywhere"));
		list.add(new Entry("EE","everywhere"));
		list.add(new Entry("giffgaff","giffgaff.com"));
		list.add(new Entry("iD Mobile","id"));
		list.add(new Entry("IQ Mobile","everywhere"));
		list.add(new Entry("Lebara Mobile","uk.lebara.mobi"));
		list.add(new Entry("Lycamobile","data.lycamobile.co.uk"));
		list.add(new Entry("O2","mobile.o2.co.uk"));
		list.add(new Entry("Plusnet Mobile","everywhere"));
		list.add(new Entry("Sky Mobile","mobile.sky"));
		list.add(new Entry("Smarty","mob.asm.net"));
		list.add(new Entry("Superdrug Mobile","superdrug.net"));
		list.add(new Entry("Talkmobile","talkmobile.co.uk"));
		list.add(new Entry("Tesco Mobile","prepay.tesco-mobile.com"));
		list.add(new Entry("Three","three.co.uk"));
		list.add(new Entry("Utility Warehouse","data.uk"));
		list.add(new Entry("Vectone Mobile","webuk.mundio.com"));
		list.add(new Entry("Virgin Mobile","goto.virginmobile.uk"));
		list.add(new Entry("Vodafone pay as you go","pp.vodafone.co.uk"));
		list.add(new Entry("Vodafone pay monthly","wap.vodafone.co.uk"));
		list.add(new Entry("VOXI","pp.vodafone.co.uk"));
		return new CountryCollector("REGNO UNITO",list);
	}
	/**
	 * Copies each country label into a new array sized to PROVIDERS, so index j in the result is
	 * the pos to pass to the other two lookups.
	 */
	public String[] listOfCountries()
	{
		String[] countryNames= new String[PROVIDERS.size()];
		int j=0;
		for(CountryCollector i:PROVIDERS)
		{
			countryNames[j++]=i.get_country();
		}
		return countryNames;
	}
	/**
	 * pos must be a valid PROVIDERS index as given by listOfCountries; an out-of-range value makes
	 * ArrayList.get throw IndexOutOfBoundsException.
	 */
	public String[] listOfApn(int pos)
	{
		return PROVIDERS.get(pos).get_apn();
	}
	/**
	 * Same pos contract as listOfApn; asks the CountryCollector at that position for its provider
	 * names.
	 */
	public String[] listOfProviders(int pos)
	{
		return PROVIDERS.get(pos).get_providers();
	}
}
