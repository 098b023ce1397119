/*
 * Lists named colors, each holding a Long value, since literals like 0xFF000000 overflow Int.
 */
package com.pritanex.richeditor.util

enum class EditColor(val rgb: Long) {
    TRANSPARENT(0x00000000),
    BLACK(0xFF000000),
    GARY(0xFFA8A8A8),
    RED(0xFFFF2400),
    ORANGE(0xFFFF7F00),
    GREEN(0xFF238E68),
    CYAN(0xFF00FFFF),
    C3232CD(0xFF3232CD),
    CE47833(0xFFE47833),
    BROWN(0xFFA67D3D),
    CFF1CAE(0xFFFF1CAE),
    C9932CD(0xFF9932CD);
}
