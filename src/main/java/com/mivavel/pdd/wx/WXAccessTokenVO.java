package com.mivavel.pdd.wx;

/**
 * WX授权
 */
public class WXAccessTokenVO {
}
