package com.mivavel.pdd.adapter

import com.mivavel.pdd.R

/**
 * Hot cities as name tiles in CityHeaderView's grid.
 */
class HotCityAdapter : CityAdapter(R.layout.item_hot_city)
