package com.mivavel.pdd.pojos;

/**
 * Rating summary of a goods item (JSON object "goods_rate" of GoodsDetail); no member is read.
 */
public class GoodsRate {
}
