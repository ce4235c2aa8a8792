package com.welsalia.common

import com.welsalia.common.data.bean.GoodInfo

/**
 * Orders goods by their sort number, unsorted ones last, then by id.
 */
class GoodListComparator : Comparator<GoodInfo> {
    override fun compare(a: GoodInfo, b: GoodInfo) =
        compareValuesBy(a, b, { it.sort ?: Int.MAX_VALUE }, { it.id })
}
