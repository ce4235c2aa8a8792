/*
 * The experiment and group sent when reporting an A/B test assignment.
 */
package com.welsalia.common.data.bean

data class AbTestData(val experimentId: String, val groupId: String)
