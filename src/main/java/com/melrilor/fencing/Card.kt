package com.melrilor.fencing

/**
 * CardActivity turns an intent action into these constants with valueOf, so the spelling must
 * match exactly.
 */
enum class Card {
    YELLOW,
    RED,
    BLACK
}
