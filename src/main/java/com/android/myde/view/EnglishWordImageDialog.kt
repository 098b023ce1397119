/*
 * Shows one word's picture in a dialog: it looks the word up in the database, fills in its name,
 * phonetic symbol and translation, plays its voice and loads its image file. Tapping the picture
 * closes the dialog, and a long press opens the system document picker so the user can choose an
 * image, which is copied into the word's image file and redisplayed. The listener gets
 * onUpdateImage with the list position after each pick and onFinish on dismissal. Because the word
 * arrives through the constructor, a dialog recreated by the system would hold only defaults, so
 * it closes itself.
 */
package com.android.myde.view

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.android.myde.R
import com.android.myde.util.EnglishWord
import com.android.myde.util.EnglishWordLayoutHelper
import com.android.myde.util.EnglishWordVoiceHelper
import com.android.myde.util.NotebookBitmapHelper
import com.android.myde.util.NotebookDbUtil
import com.android.myde.util.NotebookStorageHelper
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.Random

//用于显示单个单词信息单位的对话框
class EnglishWordImageDialog(
    private val mWord: EnglishWord = EnglishWord(),
    private val mPosition: Int = 0,
    private val mFinishListen: OnWordImageFinishListen? = null,
) :
    DialogFragment() {
    private val TAG = "EnglishWordImageDialog"
    private lateinit var mWordVoiceHelper: EnglishWordVoiceHelper

    /**
     * Tags the picker request so that onActivityResult reacts only to its own result.
     */
    private val READ_REQUEST_CODE = 100

    private lateinit var mEnglishWordLayoutHelper: EnglishWordLayoutHelper

    private var playVoiceImgBtn: FloatingActionButton? = null

    private lateinit var wordImgSrc: ImageView

    /**
     * Window animation styles; getAnimation picks one of these 11 at random each time the view is
     * built.
     */
    private val animationStyle = intArrayOf(
        R.style.dialogAnimScaleXYRightTop,
        R.style.dialogAnimScaleXYLeftTop,
        R.style.dialogAnim,
        R.style.dialogAnimFadIn,
        R.style.dialogAnimRotateInClockWise,
        R.style.dialogAnimRotateInAntiClockWise,
        R.style.dialogAnimScaleXY,
        R.style.dialogAnimTranslateXLeft,
        R.style.dialogAnimTranslateXRight,
        R.style.dialogAnimTranslateYUp,
        R.style.dialogAnimTranslateYDown
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt after a rotation or restore, it has lost what it was given, so it closes.
        if (savedInstanceState != null) {
            showsDialog = false
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A rebuilt dialog closes without showing or looking up a word.
        if (savedInstanceState != null) return null

        // Assigning the attributes back through the window setter is what applies the changed
        // animation to the window.
        getDialog()?.window?.attributes?.apply {
            this.windowAnimations = getAnimation()
            getDialog()?.window?.attributes = this
        }

        return inflater.inflate(R.layout.word_info_img, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mWordVoiceHelper = EnglishWordVoiceHelper(this.context!!)
        mEnglishWordLayoutHelper = EnglishWordLayoutHelper(
            this.context!!,
            view.findViewById<View>(R.id.wordDetailInfoRootView)
        )
        wordImgSrc = view.findViewById(R.id.wordImgSrc)
        wordImgSrc.setOnClickListener {
            dismiss()
        }

        // Returning true consumes the long press, so it is not also taken as the tap that
        // dismisses the dialog.
        wordImgSrc.setOnLongClickListener {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                // 仅过滤用户可以“打开”的文档
                addCategory(Intent.CATEGORY_OPENABLE)
                // 仅显示图片
                type = "image/*"
            }

            startActivityForResult(intent, READ_REQUEST_CODE)
            true
        }

        mEnglishWordLayoutHelper.apply {
            //设置显示隐藏内容
            setWordImageTitleVisible(false)
            setWordNameEndIconVisible(false)
            setWordSymbolEndIconVisible(false)
            setWordTranslateEndIconVisible(false)
            setWordEnVisible(false)
            setWordCnVisible(false)
            setWordExampleVisible(false)
        }

        //初始化图片
        queryWordInternal()

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs once the dialog exists: full width, wrapped height, centred on screen.
        getDialog()?.window?.attributes?.apply {
            this.width = ViewGroup.LayoutParams.MATCH_PARENT
            this.height = ViewGroup.LayoutParams.WRAP_CONTENT
            this.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL

            getDialog()?.window?.attributes = this
        }
    }

    /**
     * 随机取出一种动画效果
     */
    private fun getAnimation(): Int {
        // A new Random seeded with the current time gives an index from 0 to 10, one for each
        // style.
        val index = Random(System.currentTimeMillis()).nextInt(animationStyle.size)

        return animationStyle[index]
    }

    private fun queryWordInternal() {
        // When the callback gets null, nothing is shown or played; a found word with a null name
        // or image name throws at the !! assertions.
        NotebookDbUtil.queryWord(this.context!!, mWord) {
            it?.apply {
                mEnglishWordLayoutHelper.setWordName(this.wordName ?: "")
                mEnglishWordLayoutHelper.setWordSymbol(this.wordVoiceSymbol ?: "")
                mEnglishWordLayoutHelper.setWordTranslate(this.wordDescription ?: "")
                mWordVoiceHelper.playWordVoice(
                    this.wordName!!,
                    mEnglishWordLayoutHelper.wordDetailPlayWordVoice
                )
                updateWordImage(this.imageName!!)
            }
        }
    }

    private fun updateWordImage(imageName: String) {
        // With no image file yet, the add icon invites a long press; otherwise the old bitmap is
        // cleared before the scaled one is set.
        if (!NotebookStorageHelper.wordImageExist(imageName)) {
            wordImgSrc.setImageResource(R.drawable.baseline_add_24)
        } else {
            wordImgSrc.setImageBitmap(null)
            val bitmap = NotebookBitmapHelper.getScaleBitmap(this.context!!, imageName, null)
            wordImgSrc.setImageBitmap(bitmap)
        }
    }

    fun show(fm: FragmentManager?) {
        // fm must be non-null; every dialog is added under the tag customDialog.
        show(fm!!, "customDialog")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mFinishListen?.onFinish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        // Cancelled picks and other request codes are ignored.
        if ((requestCode == READ_REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
            resultData ?: return
            // The document selected by the user won't be returned in the intent.
            // Instead, a URI to that document will be contained in the return intent
            // provided to this method as a parameter.
            // Pull that URI using resultData.getData().
            val uri: Uri? = resultData.data

            // The name comes from the word passed in, not from the database result, and nothing
            // happens when it is null.
            val imageName = mWord.imageName

            if (imageName != null) {
                try {
                    NotebookBitmapHelper.copyBitmap2Destination(context!!, imageName, uri)
                } finally {
                    updateWordImage(imageName)
                    mFinishListen?.onUpdateImage(mPosition)
                }
            }
        }
    }
}
