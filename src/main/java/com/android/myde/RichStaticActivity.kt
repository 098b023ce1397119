package com.android.myde

import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pritanex.richeditor.util.HtmlHelper
import com.pritanex.richeditor.util.Log

class RichStaticActivity : AppCompatActivity() {
    private val TAG = "RichStaticActivity"
    private val spanString = SpannableString("1234\n5678")
    private lateinit var mDisplay: TextView
    private lateinit var mEditText: EditText


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rich_test)
        mEditText = findViewById(R.id.edit)
        mEditText.setText(spanString)
        mDisplay = findViewById(R.id.display)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.rich_static_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.showSpanStyle) {
            val editText: Editable = mEditText.editableText
            mDisplay.text = HtmlHelper.toHtml(editText, 1)

            // getLineEnd returns the offset just past the line, including its newline. For the
            // initial "1234\n5678", if the line does not wrap, this is 5. Index 4 is then the '\n'
            // and index 5 is '5'. The two logs below check exactly this. Past either end of the
            // text they read no character.
            val newLine1 = mEditText.layout.getLineEnd(0)

            Log.i(
                TAG, "$newLine1 is newLine1 = ${mEditText.editableText.getOrNull(newLine1) == '\n'}"
            )

            Log.i(
                TAG, "${newLine1 - 1} is newLine2 = ${mEditText.editableText.getOrNull(newLine1 - 1) == '\n'}"
            )

        } else if (item.itemId == R.id.setSpanStyle) {
            val sizeSpan = RelativeSizeSpan(1.5f)
            // The range covers the length of the initial text, 9 characters, or less of a shorter
            // text. INCLUSIVE_INCLUSIVE makes text typed at either edge of that range inherit the
            // 1.5x size.
            mEditText.editableText.setSpan(
                sizeSpan, 0, minOf(spanString.length, mEditText.editableText.length), Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        return super.onOptionsItemSelected(item)
    }
}
