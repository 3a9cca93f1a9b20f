/*
 * Contract for types that expose an abbreviation string and an initial string.
 */
package com.mivavel.pdd.interfaces;

public interface Abbreviated {
    String getAbbreviation();

    String getInitial();
}
