/*
 * Enumerates named messages. Kotlin assigns ordinals by declaration order, so reordering these
 * constants changes their ordinal values.
 */
package com.melrilor.fencing

enum class BlueMessage {
    STOP,
    START,
    DEC_RIGHT,
    INC_RIGHT,
    INC_LEFT,
    DOUBLE,
    RESET,
    RESET1,
    RESET2,
    RESET_SCORE,
    RESET3,
    PRIORITY,
    LEFT_PRIORITY,
    RIGHT_PRIORITY,
    DEC_LEFT,
    YELLOW_LEFT,
    RED_LEFT,
    BLACK_LEFT,
    YELLOW_RIGHT,
    RED_RIGHT,
    BLACK_RIGHT
}
