package com.garnetor.bodysensingskippingrope.data.bean

/** The user's figures as the health center keeps them; sex is "男" or "女". */
data class PersonalInfo(
    val height: String,
    val weight: String,
    val targetWeight: String,
    val intWeight: String,
    val sex: String
)
