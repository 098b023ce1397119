/*
 * Shows a debugging dialog that lists the spans attached to a SpanEditText's text. The fragment
 * gets the editor through its constructor and builds an AlertDialog around an inflated view that
 * holds a type spinner and a text view. Each spinner selection passes its position to
 * displaySpanInfo. That method queries the editable text for one span class and writes each span's
 * offsets and layout lines into the text view. show(fm) replaces any earlier instance under the
 * same tag before showing, and a fragment recreated from saved state dismisses itself because the
 * editor reference is not saved.
 */
package com.pritanex.richeditor.util

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.Layout
import android.text.style.AbsoluteSizeSpan
import android.text.style.AlignmentSpan
import android.text.style.BackgroundColorSpan
import android.text.style.BulletSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.pritanex.richeditor.R
import com.pritanex.richeditor.SpanEditText
import com.pritanex.richeditor.span.NumberSpan
import com.pritanex.richeditor.tools.CustImageSpan

class SpanDialog():DialogFragment() {
    /**
     * Set only by the one-argument constructor. The framework's no-argument recreation leaves it
     * uninitialized, and reading it then throws UninitializedPropertyAccessException.
     */
    lateinit var mEditText: SpanEditText

    constructor(editText: SpanEditText) : this() {
        mEditText = editText
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt after a rotation or restore, it has lost what it was given, so it closes.
        if (savedInstanceState != null) {
            // With showsDialog false no dialog is created, so the spinner listener that reads
            // mEditText is never set up for this instance.
            showsDialog = false
            dismiss()
        }
    }


    private val TAG = "SpanDialog"
    /**
     * Spinner positions map one to one onto these values, because onItemSelected passes the
     * position unchanged as the type. The spinner's entries must therefore stay in this order,
     * from 0 to 12.
     */
    private val TYPE_ALIGN = 0
    private val TYPE_FORE_COLOR = 1
    private val TYPE_BACKGROUNDCOLOR = 2
    private val TYPE_BULLET = 3
    private val TYPE_FONTSIZE = 4
    private val TYPE_STRIKETHROUGH = 5
    private val TYPE_SUBSCRIPT = 6
    private val TYPE_SUPERSCRIPT = 7
    private val TYPE_STYLESPAN = 8
    private val TYPE_UNDERLINESPAN = 9
    private val TYPE_URLSPAN = 10
    private val TYPE_NUMBERSPAN = 11
    private val TYPE_IMAGESPAN = 12
    /**
     * Both are assigned in onCreateDialog. displaySpanInfo writes into mDisplay, so it must not
     * run before the dialog is built.
     */
    private lateinit var mDisplay:AppCompatTextView
    private lateinit var mTypeSpinner:AppCompatSpinner




    // Lists every span of the selected type with its offsets and lines
    private fun displaySpanInfo(type:Int){
        // A type outside 0..12 matches no branch and leaves the builder empty, so the display is
        // cleared.
        val stringBuilder = StringBuilder()
        val text = mEditText.editableText
        // The layout turns span offsets into visual line numbers, wrapped lines included.
        val layout = mEditText.layout
        // Querying 0..length returns every span of the class anywhere in the text. Inside each
        // loop the destructured end shadows this value with the span's own end.
        val end = text.length
        if ( type == TYPE_ALIGN){
            val spans = text.getSpans(0,end, AlignmentSpan.Standard::class.java)
            stringBuilder.append("\nAlignmentSpan\n")
            var index = 0
            var align:Layout.Alignment
            // Each entry gets a running index in the order getSpans returns the spans, plus its
            // offsets and the lines holding them. Example: for the text "abc\ndef", a span over
            // 0..4 reports startLine 0 but endLine 1, because offset 4 is the first character of
            // the second line.
            spans.forEach{
                // The IndexedValue destructures as (index, value), which SpanHelper fills as
                // (start, end).
                val (start,end) = SpanHelper.getSpanStartEnd(mEditText,it)
                align = it.alignment
                val (startLine,endLine) = Pair(
                    layout.getLineForOffset(start),
                    layout.getLineForOffset(end)
                )
                stringBuilder.append("$index:align=$align\n")
                stringBuilder.append("start:$start,end:$end\n")
                stringBuilder.append("startLine:$startLine," +
                        "endLine:$endLine\n")
                index++
            }
        }else if(type == TYPE_FORE_COLOR){
            val spans = text.getSpans(0,end,
                ForegroundColorSpan::class.java)
            stringBuilder.append("ForegroundColorSpan\n")
            var index = 0
            var forcolor:Int
            spans.forEach{
                val (start,end) = SpanHelper.getSpanStartEnd(mEditText,it)
                // Colors print as signed ARGB ints, so opaque red 0xFFFF0000 shows as -65536.
                forcolor = it.foregroundColor
                val (startLine,endLine) = Pair(
                    layout.getLineForOffset(start),
                    layout.getLineForOffset(end)
                )
                stringBuilder.append("\n$index:forcolor=$forcolor\n")
                stringBuilder.append("start:$start,end:$end\n")
                stringBuilder.append("startLine:$startLine," +
                        "endLine:$endLine\n")
                index++
            }
        }
        else if(type == TYPE_BACKGROUNDCOLOR){
            val spans = text.getSpans(0,end,BackgroundColorSpan::class.java)
            stringBuilder.append("\nBackgroundColorSpan\n")
            var index = 0
            var backcolor:Int
            spans.forEach{
                val (start,end) = SpanHelper.getSpanStartEnd(mEditText,it)
                backcolor = it.backgroundColor
                val (startLine,endLine) = Pair(
                    layout.getLineForOffset(start),
                    layout.getLineForOffset(end)
                )
                stringBuilder.append("$index:backgroundcolor=$backcolor\n")
                stringBuilder.append("start:$start,end:$end\n")
                stringBuilder.append("startLine:$startLine," +
                        "endLine:$endLine\n")
                index++
            }
        }
        else if(type == TYPE_BULLET){
            val spans = text.getSpans(0,end,BulletSpan::class.java)
            stringBuilder.append("\nBulletSpan\n")
            var index = 0
            spans.forEach{
                val (start,end) = SpanHelper.getSpanStartEnd(mEditText,it)
                val (startLine,endLine) = Pair(
                    layout.getLineForOffset(start),
                    layout.getLineForOffset(end)
                )
                stringBuilder.append("$index:\n" )
                stringBuilder.append("start:$start,end:$end\n")
                stringBuilder.append("startLine:$startLine," +
                        "endLine:$endLine\n")
                index++
            }
        }
        else if(type == TYPE_FONTSIZE){
            val spans = text.getSpans(0,end,
                AbsoluteSizeSpan::class.java)
            stringBuilder.append("\nAbsoluteSizeSpan\n")
            var index = 0
            spans.forEach{
                val (start,end) = SpanHelper.getSpanStartEnd(mEditText,it)
                val (startLine,endLine) = Pair(
                    layout.getLineForOffset(start),
                    layout.getLineForOffset(end)
                )
                // Only the numeric size is shown, so the text does not say whether it is in pixels
                // or dip.
                val fontSize = it.size
                stringBuilder.append("$index:fontSize=$fontSize\n")
                stringBuilder.append("start:$start,end:$end\n")
                stringBuilder.append("startLine:$startLine," +
                        "endLine:$endLine\n")
                index++
            }
        }
        else if(type == TYPE_STRIKETHROUGH){
            val spans = text.getSpans(0,end,
                StrikethroughSpan::class.java)
            stringBuilder.append("\nStrikethroughSpan\n")
            var index = 0
            spans.forEach{
                val (start,end) = SpanHelper.getSpanStartEnd(mEditText,it)
                val (startLine,endLine) = Pair(
                    layout.getLineForOffset(start),
                    layout.getLineForOffset(end)
                )
                stringBuilder.append("$index:\n")
                stringBuilder.append("start:$start,end:$end\n")
                stringBuilder.append("startLine:$startLine," +
                        "endLine:$endLine\n")
                index++
            }
        }
        else if(type == TYPE_SUBSCRIPT){
            val spans = text.getSpans(0,end,
                SubscriptSpan::class.java)
            stringBuilder.append("\nSubscriptSpan\n")
            var index = 0
            spans.forEach{
                val (start,end) = SpanHelper.getSpanStartEnd(mEditText,it)
                val (startLine,endLine) = Pair(
                    layout.getLineForOffset(start),
                    layout.getLineForOffset(end)
                )
                stringBuilder.append("$index:\n")
                stringBuilder.append("start:$start,end:$end\n")
                stringBuilder.append("startLine:$startLine," +
                        "endLine:$endLine\n")
                index++
            }
        }
        else if(type == TYPE_SUPERSCRIPT){
            val spans = text.getSpans(0,end,
                SuperscriptSpan::class.java)
            stringBuilder.append("\nSuperscriptSpan\n")
            var index = 0
            spans.forEach{
                val (start,end) = SpanHelper.getSpanStartEnd(mEditText,it)
                val (startLine,endLine) = Pair(
                    layout.getLineForOffset(start),
                    layout.getLineForOffset(end)
                )
                stringBuilder.append("$index:\n")
                stringBuilder.append("start:$start,end:$end\n")
                stringBuilder.append("startLine:$startLine," +
                        "endLine:$endLine\n")
                index++
            }
        }
        else if(type == TYPE_STYLESPAN){
            val spans = text.getSpans(0,end,
                StyleSpan::class.java)
            stringBuilder.append("\nStyleSpan\n")
            var index = 0
            var style:Int
            spans.forEach{
                val (start,end) = SpanHelper.getSpanStartEnd(mEditText,it)
                // These are the Typeface style constants: 0 normal, 1 bold, 2 italic, 3 bold
                // italic.
                style = it.style
                val (startLine,endLine) = Pair(
                    layout.getLineForOffset(start),
                    layout.getLineForOffset(end)
                )
                stringBuilder.append("$index:style=$style\n")
                stringBuilder.append("start:$start,end:$end\n")
                stringBuilder.append("startLine:$startLine," +
                        "endLine:$endLine\n")
                index++
            }
        }
        else if(type == TYPE_UNDERLINESPAN){
            val spans = text.getSpans(0,end,
                UnderlineSpan::class.java)
            stringBuilder.append("\nUnderlineSpan\n")
            var index = 0
            spans.forEach{
                val (start,end) = SpanHelper.getSpanStartEnd(mEditText,it)
                val (startLine,endLine) = Pair(
                    layout.getLineForOffset(start),
                    layout.getLineForOffset(end)
                )
                stringBuilder.append("$index\n" )
                stringBuilder.append("start:$start,end:$end\n")
                stringBuilder.append("startLine:$startLine," +
                        "endLine:$endLine\n")
                index++

            }
        }
        else if(type == TYPE_URLSPAN){
            val spans = text.getSpans(0,end,
                URLSpan::class.java)
            stringBuilder.append("\nURLSpan\n")
            var index = 0
            var url:String
            spans.forEach{
                val (start,end) = SpanHelper.getSpanStartEnd(mEditText,it)
                url = it.url
                val (startLine,endLine) = Pair(
                    layout.getLineForOffset(start),
                    layout.getLineForOffset(end)
                )
                stringBuilder.append("$index:url=$url\n")
                stringBuilder.append("start:$start,end:$end\n")
                stringBuilder.append("startLine:$startLine," +
                        "endLine:$endLine\n")
                index++

            }
        }
        else if( type == TYPE_NUMBERSPAN){
            val spans = text.getSpans(0,end,
                NumberSpan::class.java)
            stringBuilder.append("\nNumberSpan\n")
            var index = 0
            var number:Int
            spans.forEach{
                val (start,end) = SpanHelper.getSpanStartEnd(mEditText,it)
                number = it.mNumber
                val (startLine,endLine) = Pair(
                    layout.getLineForOffset(start),
                    layout.getLineForOffset(end)
                )
                stringBuilder.append("$index:number=$number\n")
                stringBuilder.append("start:$start,end:$end\n")
                stringBuilder.append("startLine:$startLine," +
                        "endLine:$endLine\n")
                index++

            }

        }
        else if( type == TYPE_IMAGESPAN){
            // Only CustImageSpan and its subclasses are matched, so image spans of other ImageSpan
            // classes are not listed.
            val spans = text.getSpans(0,end,
                CustImageSpan::class.java)
            stringBuilder.append("\nCustImageSpan\n")
            var index = 0
            spans.forEach{
                val (start,end) = SpanHelper.getSpanStartEnd(mEditText,it)
                val (startLine,endLine) = Pair(
                    layout.getLineForOffset(start),
                    layout.getLineForOffset(end)
                )
                stringBuilder.append("$index:\n")
                stringBuilder.append("start:$start,end:$end\n")
                stringBuilder.append("startLine:$startLine," +
                        "endLine:$endLine\n")
                index++

            }
        }

        // The whole report replaces the previous text, so each selection shows one span type only.
        mDisplay.text = stringBuilder.toString()
    }



    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the Builder class for convenient dialog construction
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Span信息")
        // Get the layout inflater
        val inflater = LayoutInflater.from(context)
        // The view is inflated without a parent because the AlertDialog hosts it through setView,
        // so layout parameters on the XML root are not applied.
        val v = inflater.inflate(R.layout.span_dialog,null)
        mTypeSpinner = v.findViewById(R.id.spanSpinner)
        // Position 0 is TYPE_ALIGN, so alignment spans are the initial choice.
        mTypeSpinner.setSelection(0)
        mTypeSpinner.onItemSelectedListener = object :AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?,
                                        view: View?,
                                        position: Int,
                                        id: Long){
               // The position is used directly as the TYPE_ value.
               displaySpanInfo(position)
            }

            // Nothing is cleared here, so the display keeps the last report.
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        mDisplay = v.findViewById(R.id.spanInfo)


        builder.setView(v)
        // Add action button
        builder.setPositiveButton(android.R.string.ok,null)

        return builder.create()
    }

    /**
     * Shows the dialog under the fixed tag "customDialog". Any fragment already using that tag is
     * removed in the same transaction, so at most one copy is shown.
     */
    fun show(fm: FragmentManager) {
        val ft: FragmentTransaction = fm.beginTransaction()
        // Remove any Fragment with tag "customDialog"
        // if one already exists.
        fm.findFragmentByTag("customDialog")?.run {
            ft.remove(this)
        }
        // Because the transaction is on the back stack, popping it with Back removes this dialog
        // fragment.
        ft.addToBackStack(null)

        // call show() method from super class (which is "DialogFragment").
        show(ft, "customDialog")
    }
}
