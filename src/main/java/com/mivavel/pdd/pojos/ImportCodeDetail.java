package com.mivavel.pdd.pojos;

/**
 * One import-code entry of an order (OrderDetailVO "importcode_detail"); no member is read.
 */
public class ImportCodeDetail {
}
