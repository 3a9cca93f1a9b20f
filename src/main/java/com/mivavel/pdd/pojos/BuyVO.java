package com.mivavel.pdd.pojos;

/**
 * Answer of goods.order/submit on the buy call; no member is read.
 */
public class BuyVO {
}
