package com.mivavel.pdd.pojos;

/**
 * Answer of center.helper/getHelper; no member is read.
 */
public class HelpVO {
}
