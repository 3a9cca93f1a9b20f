package com.mivavel.pdd.pojos;

/**
 * One booking entry of an order (OrderDetailVO "bookin_detail"); no member is read.
 */
public class BookInDetail {
}
