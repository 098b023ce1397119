/*
 * Holds one word's record as a mutable data class in which every field has a default.
 */
package com.android.myde.util

/**
 * wordId defaults to -1, and the text fields are nullable.
 */
data class EnglishWord(var wordId: Int = -1, var wordIndex: Int = 0,
                       var wordName: String? = "", var wordDescription: String? = "",
                       var wordVoiceSymbol: String? = "",
                       var wordSentence: String? = "", var wordSentenceCN: String? = "",
                       var imageName: String? = "", var voiceName: String? = "",var wordIsChild: Int = 0,var wordFlag: Boolean = false) {

}
