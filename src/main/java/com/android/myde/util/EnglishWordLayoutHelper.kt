/*
 * Binds the views of a word-detail screen inside a given root view and exposes them as plain text,
 * visibility, colour, size and editability accessors. Construction runs initLayout at once, so
 * every lateinit view is resolved before any accessor can be called, and it also fills four fields
 * from the optional word. The focus listeners switch each field's end icon to clear-text, the
 * switch toggles masking of the English sentence, and the play button passes the current name to
 * the voice helper. Callers then read and write the fields through the get/set pairs.
 */
package com.android.myde.util

import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.android.myde.R
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textfield.TextInputLayout.END_ICON_CLEAR_TEXT
import com.google.android.material.textfield.TextInputLayout.END_ICON_NONE
import com.google.android.material.textfield.TextInputLayout.END_ICON_PASSWORD_TOGGLE
import com.google.android.material.textview.MaterialTextView

/**
 * The word is optional and defaults to null, in which case the fields start empty but all
 * listeners are still attached; mRootView must contain every id looked up in initLayout, because
 * each lateinit field is assigned from it.
 */
class EnglishWordLayoutHelper  constructor(private val mContext: Context,
                                           private val mRootView: View,
                                           private val mWord: EnglishWord? = null) {

    private lateinit var wordDetailImageRoot: RelativeLayout
    private lateinit var wordDetailImageTitle: MaterialTextView
    /**
     * The non-private fields here let callers attach their own listeners or read the views
     * directly, alongside the accessor methods below.
     */
    lateinit var wordDetailImageCheck: MaterialCheckBox
    private lateinit var wordDetailImageHint: MaterialTextView
    private lateinit var wordDetailNameRoot: LinearLayout
    private lateinit var wordDetailNameParent: TextInputLayout
    lateinit var wordDetailName: TextInputEditText
    lateinit var wordDetailPlayWordVoice: FloatingActionButton
    private lateinit var wordDetailWordSymbolParent: TextInputLayout
    lateinit var wordDetailWordSymbol: TextInputEditText
    private lateinit var wordDetailTranslateParent: TextInputLayout
    lateinit var wordDetailTranslate : TextInputEditText
    private lateinit var wordDetailSentenceEnRoot: LinearLayout
    private lateinit var wordDetailSentenceEnParent: TextInputLayout
    lateinit var wordDetailSentenceEn: TextInputEditText
    private lateinit var wordDetailSentenceEnSwitch: SwitchMaterial
    private lateinit var wordDetailCnParent: TextInputLayout
    private lateinit var wordDetailCn: TextInputEditText
    private lateinit var wordDetailExampleParent: TextInputLayout
    private lateinit var wordDetailExample : TextInputEditText

    /**
     * Declared before the init block, so it is created before initLayout runs and attaches the
     * play-button listener that uses it.
     */
    private var mWordVoiceHelper = EnglishWordVoiceHelper(mContext)

    init {
        initLayout()
    }

    private fun initLayout() {
        wordDetailImageRoot = mRootView.findViewById(R.id.wordDetailImageRoot)
        wordDetailImageTitle = mRootView.findViewById(R.id.wordDetailImageTitle)
        wordDetailImageCheck = mRootView.findViewById(R.id.wordDetailImageCheck)
        wordDetailImageHint = mRootView.findViewById(R.id.wordDetailImageHint)
        wordDetailNameRoot = mRootView.findViewById(R.id.wordDetailNameRoot)
        wordDetailNameParent = mRootView.findViewById(R.id.wordDetailNameParent)
        wordDetailName = mRootView.findViewById(R.id.wordDetailName)
        // The clear-text icon is set on gaining focus and is not reset when focus leaves; only the
        // set...EndIconVisible methods change it again.
        wordDetailName.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                wordDetailNameParent.endIconMode = END_ICON_CLEAR_TEXT
            }
        }

        wordDetailPlayWordVoice = mRootView.findViewById(R.id.wordDetailPlayWordVoice)
        wordDetailPlayWordVoice.setOnClickListener {
            // An empty name plays nothing.
            val wordName = Texthelper.trimEditTextString(wordDetailName)
            // A name that reads back empty returns early, so the voice helper never gets an empty
            // word.
            if (TextUtils.isEmpty(wordName)) {
                return@setOnClickListener
            }
            // The button itself is handed over along with the name.
            mWordVoiceHelper.playWordVoice(wordName, wordDetailPlayWordVoice)
        }

        wordDetailWordSymbolParent = mRootView.findViewById(R.id.wordDetailWordSymbolParent)
        wordDetailWordSymbol = mRootView.findViewById(R.id.wordDetailWordSymbol)
        wordDetailWordSymbol.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                wordDetailWordSymbolParent.endIconMode = END_ICON_CLEAR_TEXT
            }
        }
        wordDetailTranslateParent = mRootView.findViewById(R.id.wordDetailTranslateParent)
        wordDetailTranslate = mRootView.findViewById(R.id.wordDetailTranslate)
        wordDetailTranslate.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                wordDetailTranslateParent.endIconMode = END_ICON_CLEAR_TEXT
            }
        }

        wordDetailSentenceEnRoot = mRootView.findViewById(R.id.wordDetailSentenceEnRoot)
        wordDetailSentenceEnParent = mRootView.findViewById(R.id.wordDetailSentenceEnParent)
        wordDetailSentenceEn = mRootView.findViewById(R.id.wordDetailSentenceEn)
        wordDetailSentenceEn.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                wordDetailSentenceEnParent.endIconMode = END_ICON_CLEAR_TEXT
            }
        }
        wordDetailSentenceEnSwitch = mRootView.findViewById(R.id.wordDetailSentenceEnSwitch)
        // Any listener already on the switch is cleared before the new one is attached.
        wordDetailSentenceEnSwitch.setOnCheckedChangeListener(null)
        // The mapping is inverted: checked shows the sentence as plain text with a clear icon, and
        // unchecked masks it with a password toggle icon.
        wordDetailSentenceEnSwitch.setOnCheckedChangeListener { button, checkState ->
            switchTranslateInputType(!checkState)
        }
        wordDetailCnParent = mRootView.findViewById(R.id.wordDetailCnParent)
        wordDetailCn = mRootView.findViewById(R.id.wordDetailCn)
        wordDetailCn.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                wordDetailCnParent.endIconMode = END_ICON_CLEAR_TEXT
            }
        }
        // Unlike the other input fields, the example field gets no focus listener, so its end icon
        // is changed only by setWordExampleEndIconVisible.
        wordDetailExampleParent = mRootView.findViewById(R.id.wordDetailExampleParent)
        wordDetailExample = mRootView.findViewById(R.id.wordDetailExample)


        // With no word, the fields keep whatever the layout defines.
        if (mWord == null) {
            return
        }

        // Only name, symbol, description and sentence come from the word; the Chinese and example
        // fields are not filled here.
        wordDetailName.setText(mWord.wordName)
        wordDetailWordSymbol.setText(mWord.wordVoiceSymbol)
        wordDetailTranslate.setText(mWord.wordDescription)
        wordDetailSentenceEn.setText(mWord.wordSentence)
    }

    // Masks the English sentence like a password when passwordEnable is true
    fun switchTranslateInputType(passwordEnable: Boolean) {
        val translateEndIconMode = if (passwordEnable) END_ICON_PASSWORD_TOGGLE else END_ICON_CLEAR_TEXT
        // For true the type is TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD, so characters
        // are hidden; for false it is TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_NORMAL.
        val passwordInputType = if (passwordEnable) InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        else InputType.TYPE_TEXT_VARIATION_NORMAL or InputType.TYPE_CLASS_TEXT
        if (passwordEnable) {
            wordDetailSentenceEnParent.endIconMode = translateEndIconMode
            wordDetailSentenceEn.setSingleLine(false)
            wordDetailSentenceEn.inputType = passwordInputType
        }
        else {
            wordDetailSentenceEnParent.endIconMode = translateEndIconMode
            // Assigning an input type without the multi-line flag makes a TextView single-line, so
            // calling setSingleLine(false) afterwards keeps the sentence field multi-line.
            wordDetailSentenceEn.inputType = passwordInputType
            wordDetailSentenceEn.setSingleLine(false)
        }
    }

    /**
     * The index title is stored in the image title view, so get and set read and write that view's
     * text.
     */
    fun getWordDetailIndexTitle(): String = wordDetailImageTitle.text.toString()
    fun setWordDetailIndexTitle(indexTitle: String) {wordDetailImageTitle.text = indexTitle}

    /**
     * Each text getter reads its field through Texthelper.trimEditTextString, and each setter
     * writes the raw string with setText.
     */
    fun getWordName(): String = Texthelper.trimEditTextString(wordDetailName)
    fun setWordName(wordName: String) {wordDetailName.setText(wordName)}

    fun getWordSymbol(): String = Texthelper.trimEditTextString(wordDetailWordSymbol)
    fun setWordSymbol(value: String) {wordDetailWordSymbol.setText(value)}

    fun getWordTranslate(): String = Texthelper.trimEditTextString(wordDetailTranslate)
    fun setWordTranslate(value: String) {wordDetailTranslate.setText(value)}

    fun getWordSentenceEn(): String = Texthelper.trimEditTextString(wordDetailSentenceEn)
    fun setWordSentenceEn(value: String) {wordDetailSentenceEn.setText(value)}

    fun getWordSentenceCn(): String = Texthelper.trimEditTextString(wordDetailCn)
    fun setWordSentenceCn(value: String) {wordDetailCn.setText(value)}

    fun getWordSentenceExample(): String = Texthelper.trimEditTextString(wordDetailExample)
    fun setWordSentenceExample(value: String) {wordDetailExample.setText(value)}

    fun getWordEnSwitchVisible(): Boolean = false
    /**
     * GONE removes the view from layout, so the space it took closes up instead of staying blank.
     */
    fun setWordEnSwitchVisible(value: Boolean) {wordDetailSentenceEnSwitch.visibility = if (value) View.VISIBLE else View.GONE}

    fun getWordEnVisible(): Boolean = false
    /**
     * This hides the whole English sentence row, including the switch, rather than only the input
     * field.
     */
    fun setWordEnVisible(value: Boolean) {wordDetailSentenceEnRoot.visibility = if (value) View.VISIBLE else View.GONE}

    fun getWordCnVisible(): Boolean = false
    /**
     * The Chinese and example rows are hidden through their TextInputLayout parents, which also
     * hides the hint and icons.
     */
    fun setWordCnVisible(value: Boolean) {wordDetailCnParent.visibility = if (value) View.VISIBLE else View.GONE}

    fun getWordExampleVisible(): Boolean = false
    fun setWordExampleVisible(value: Boolean) {wordDetailExampleParent.visibility = if (value) View.VISIBLE else View.GONE}

    fun getWordDisplayColor(): Int = -1
    /**
     * The colour goes to the six input fields only; the image title and hint keep their own
     * colours.
     */
    fun setWordDisplayColor(value: Int) {
            wordDetailName.setTextColor(value)
            wordDetailWordSymbol.setTextColor(value)
            wordDetailTranslate.setTextColor(value)
            wordDetailSentenceEn.setTextColor(value)
            wordDetailCn.setTextColor(value)
            wordDetailExample.setTextColor(value)
        }

    fun getWordDisplaySize(): Float = 0.0f
    fun setWordDisplaySize(value: Float) {
            // TextView.setTextSize(float) reads the value in scaled pixels, so 16f gives 16sp on
            // each of the six fields.
            wordDetailName.setTextSize(value)
            wordDetailWordSymbol.setTextSize(value)
            wordDetailTranslate.setTextSize(value)
            wordDetailSentenceEn.setTextSize(value)
            wordDetailCn.setTextSize(value)
            wordDetailExample.setTextSize(value)
        }

    fun getWordCnEndIconVisible(): Boolean = false
    fun setWordCnEndIconVisible(value: Boolean) {
        // False does more than hide the icon: parent and field are both disabled and made
        // non-clickable, and the end icon becomes END_ICON_NONE; true restores editing with a
        // clear-text icon.
        wordDetailCnParent.isEnabled = value
        wordDetailCnParent.isClickable = value
        wordDetailCn.isEnabled = value
        wordDetailCn.isClickable = value
        wordDetailCnParent.endIconMode = if (value) END_ICON_CLEAR_TEXT else END_ICON_NONE
    }

    fun getWordEnEndIconVisible(): Boolean = false
    fun setWordEnEndIconVisible(value: Boolean) {
            // Turning the English field back on sets a clear-text icon, which replaces the
            // password toggle that switchTranslateInputType may have set.
            wordDetailSentenceEnParent.isEnabled = value
            wordDetailSentenceEnParent.isClickable = value
            wordDetailSentenceEn.isEnabled = value
            wordDetailSentenceEn.isClickable = value
            wordDetailSentenceEnParent.endIconMode = if (value) END_ICON_CLEAR_TEXT else END_ICON_NONE
        }

    fun getWordExampleEndIconVisible(): Boolean = false
    fun setWordExampleEndIconVisible(value: Boolean) {
                wordDetailExampleParent.isEnabled = value
                wordDetailExampleParent.isClickable = value
                wordDetailExample.isEnabled = value
                wordDetailExample.isClickable = value
                wordDetailExampleParent.endIconMode = if (value) END_ICON_CLEAR_TEXT else END_ICON_NONE
            }

    fun getWordNameEndIconVisible(): Boolean = false
    fun setWordNameEndIconVisible(value: Boolean) {
            wordDetailNameParent.isEnabled = value
            wordDetailNameParent.isClickable = value
            wordDetailName.isEnabled = value
            wordDetailName.isClickable = value
            wordDetailNameParent.endIconMode = if (value) END_ICON_CLEAR_TEXT else END_ICON_NONE
        }

    fun getWordTranslateEndIconVisible(): Boolean = false
    fun setWordTranslateEndIconVisible(value: Boolean) {
            wordDetailTranslateParent.isEnabled = value
            wordDetailTranslateParent.isClickable = value
            wordDetailTranslate.isEnabled = value
            wordDetailTranslate.isClickable = value
            wordDetailTranslateParent.endIconMode = if (value) END_ICON_CLEAR_TEXT else END_ICON_NONE
        }

    fun getWordSymbolEndIconVisible(): Boolean = false
    fun setWordSymbolEndIconVisible(value: Boolean) {
            wordDetailWordSymbolParent.isEnabled = value
            wordDetailWordSymbolParent.isClickable = value
            wordDetailWordSymbol.isEnabled = value
            wordDetailWordSymbol.isClickable = value
            wordDetailWordSymbolParent.endIconMode = if (value) END_ICON_CLEAR_TEXT else END_ICON_NONE
        }

    /**
     * This reads the button's current visibility, while the setter goes through show() and hide()
     * instead of setting visibility directly.
     */
    fun getWordPlayBtnVisible(): Boolean = wordDetailPlayWordVoice.visibility == View.VISIBLE
    fun setWordPlayBtnVisible(value: Boolean) {
            if (value) wordDetailPlayWordVoice.show() else wordDetailPlayWordVoice.hide()
        }

    fun getWordImageTitleVisible(): Boolean = true
    /**
     * This hides the whole image row, title and check box included, while setWordImageHintVisible
     * hides only the hint text.
     */
    fun setWordImageTitleVisible(value: Boolean) {wordDetailImageRoot.visibility = if (value) View.VISIBLE else View.GONE}

    fun getWordImageHintTitle(): String = wordDetailImageHint.text.toString()
    fun setWordImageHintTitle(value: String) {wordDetailImageHint.text = value}

    fun getWordImageHintVisible(): Boolean = true
    fun setWordImageHintVisible(value: Boolean) {wordDetailImageHint.visibility = if (value) View.VISIBLE else View.GONE}
}
