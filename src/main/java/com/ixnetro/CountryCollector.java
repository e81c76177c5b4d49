/*
 * Holds one country name with a list of entries and turns the entries' provider and apn values
 * into arrays, each built in the list's iteration order, so index i in both arrays refers to the
 * same entry.
 */
package com.ixnetro;

import java.util.ArrayList;
import java.util.Iterator;

public class CountryCollector {

    private String country;
    private ArrayList<Entry> providers;

    public CountryCollector(String country, ArrayList<Entry> providers){

        this.country = country;

        this.providers = providers;

    }

    public String get_country(){
        return country;
    }

    /**
     * An empty list gives an empty array, never null.
     */
    public String[] get_providers(){
        int i = 0;
        String[] ret = new String[providers.size()];
        Iterator<Entry> it = providers.iterator();
        while (it.hasNext()){
            ret[i] = it.next().provider();
            i++;
        }
        return ret;
    }

    public String[] get_apn(){
        int i = 0;
        String[] ret = new String[providers.size()];
        Iterator<Entry> it = providers.iterator();
        while (it.hasNext()){
            ret[i] = it.next().apn();
            i++;
        }
        return ret;
    }
}
