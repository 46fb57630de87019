/*
 * Holds a footer ad's imag value; nothing here sets it.
 */
package com.garsania.cion.model;

public class FooterAd {

    private String imag;

    public String getImag() {
        return imag;
    }
}
