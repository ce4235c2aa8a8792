package com.garnetor.bodysensingskippingrope.view

/**
 * Holds any payload with its left and top position. All three fields can be reassigned.
 */
class PositionedItem(var left:Int, var top:Int, var data: Any)
