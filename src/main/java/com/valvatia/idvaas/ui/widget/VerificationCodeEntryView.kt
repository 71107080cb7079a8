/*
 * Builds a horizontal row of small edit boxes for typing a code, with optional fixed separator
 * labels taken from a format string. Styled attributes are read first, then the listeners are
 * built, then the boxes are created. The shared index onFocusItem marks the current box: the text
 * watcher moves it forward when a box fills, and the key listener moves it back on delete. When
 * hidden is set, each real character is kept in the box's tag and the box shows DOT. A
 * PinViewWatcher hears about every change and about the last box filling.
 */
package com.valvatia.idvaas.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener

import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.valvatia.identity.R
import com.valvatia.idvaas.ui.DOT

import timber.log.Timber

class VerificationCodeEntryView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {
    /**
     * Holds only the editable boxes, in order. Separator labels are not included, so indices here
     * match onFocusItem.
     */
    private val items: MutableList<CivicEditText> = mutableListOf()
    /**
     * 'X' marks an input slot and any other character becomes a fixed label. When it is null, the
     * row is lengthInternal boxes with no labels.
     */
    private var formatString: String? = null
    private var lengthInternal: Int = 0
    private var itemMaxLength: Int = 0
    private var itemSpacing: Float = 0F
    @DrawableRes
    private var itemBackground: Int = 0
    private var inputType: Int = 0
    /**
     * When true, each box's tag keeps the typed character while the box displays DOT.
     */
    private var hidden: Boolean = false
    private var textSize: Float = 0F
    private var textStyle: Int = 0
    private var minHeight: Float = 0F
    private var cursorVisible: Boolean = false

    private var textWatcher: TextWatcher? = null
    private var pinViewWatcher: PinViewWatcher? = null
    private var editorListener: OnEditorActionListener? = null
    private var keyListener: OnKeyListener? = null
    /**
     * Index into items that both listeners treat as the active box. Only the listeners and clear()
     * change it.
     */
    private var onFocusItem = 0

    /**
     * Joins every box's content. In hidden mode it reads the tags, because the visible text is a
     * dot.
     */
    val text: String
        get() {
            val textList = items.map {
                val textValue = if (hidden) it.tag?.toString() else it.text?.toString()
                return@map textValue ?: ""
            }
            // reduce needs at least one item to join.
            return textList.reduce { acc, s ->
                acc + s
            }
        }


    /**
     * getAttributes must run before createItems, which uses the box count and styles.
     * setupListeners must also come first, or addEditText would attach null listeners.
     */
    init {
        getAttributes(context, attrs)
        orientation = HORIZONTAL
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setupListeners()
        createItems()
    }

    /**
     * Puts character i into box i. The string must be at least items.size long or indexing fails,
     * and any extra characters are ignored.
     */
    fun setText(text: String) {
        (items.indices).forEach { index ->
            items[index].setText(text[index].toString())
        }
    }

    fun moveFocusToEnd() {
        items.last().requestFocus()
    }

    /**
     * With length 4 and boxes "1", "2", "", "4", the text is "124", so 3 != 4 and the result is
     * false.
     */
    fun isComplete(): Boolean {
        return text.length == lengthInternal
    }

    private fun setupListeners() {
        textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Runs for whichever box changed, but it acts on items[onFocusItem].
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // An emptied box does not notify here, because the key listener notifies on
                // deletes itself.
                if (s.isNotEmpty()) {
                    notifyChanged()
                }

                // With itemMaxLength 1, typing "7" makes the length 1, so the box counts as full.
                if (s.length == itemMaxLength) {
                    // Masks the previous box at once, in case its delayed mask has not run yet.
                    if (onFocusItem > 0 && hidden) {
                        maskWithDot(items[onFocusItem - 1])
                    }
                    val item = items[onFocusItem]
                    // The tag is copied before any masking so that the text getter still sees the
                    // real character.
                    item.tag = item.text
                    if (hidden) {
                        // handler is null while the view is detached, and then no mask is
                        // scheduled.
                        handler?.postDelayed({ maskWithDot(item) }, 1000)
                    }

                    // With length 4, filling index 2 moves focus to 3, and filling index 3 calls
                    // onFilled with the joined text.
                    if (onFocusItem < lengthInternal - 1) {
                        onFocusItem += 1
                        items[onFocusItem].requestFocus()
                    } else if (pinViewWatcher != null && onFocusItem == lengthInternal - 1) {
                        pinViewWatcher?.onFilled(text)
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        }

        // Acts only on DEL key-down events. Any other key returns false so the box handles it
        // normally.
        keyListener = OnKeyListener { _, keyCode, event ->
            val pressedKey = (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL)
            if (pressedKey) {
                val currentItem = items[onFocusItem]
                // Delete on an empty box steps back one box (never below 0) and clears that box.
                // Delete on a box with content clears that box.
                if (currentItem.text.isNullOrBlank()) {
                    if (onFocusItem > 0) {
                        onFocusItem -= 1
                    }
                    items[onFocusItem].requestFocus()
                }
                val item = items[onFocusItem]

                // Remove watcher and keep state synced
                item.removeTextChangedListener(textWatcher)
                item.setText("")
                item.tag = ""
                item.addTextChangedListener(textWatcher)
                notifyChanged()
                // Returning true consumes the event, so the box does not also run its own
                // deletion.
                return@OnKeyListener true
            }
            false
        }
    }

    /**
     * The watcher is detached so the dot does not count as input and move focus. An empty box is
     * left as it is, and the cursor is put after the dot.
     */
    private fun maskWithDot(editText: EditText) {
        editText.removeTextChangedListener(textWatcher)
        if (editText.getText() != null && !editText.getText().isEmpty()) {
            editText.setText(DOT.toString())
            editText.setSelection(editText.getText().toString().length)
        }
        editText.addTextChangedListener(textWatcher)
    }

    private fun getAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeEntryView)
        try {
            formatString = typedArray.getString(R.styleable.VerificationCodeEntryView_format)
            // With a format, the length is the number of input placeholders in it
            lengthInternal = formatString?.count() { it == INPUT_CHAR }
                ?: typedArray.getInteger(R.styleable.VerificationCodeEntryView_length, DEFAULT_LENGTH)
            itemSpacing = typedArray.getDimension(R.styleable.VerificationCodeEntryView_itemSpacing, resources.getDimension(DEFAULT_ITEM_SPACING))
            itemBackground = typedArray.getResourceId(R.styleable.VerificationCodeEntryView_itemBackground, DEFAULT_ITEM_BACKGROUND)
            itemMaxLength = typedArray.getInteger(R.styleable.VerificationCodeEntryView_itemMaxLength, DEFAULT_ITEM_MAX_LENGTH)
            inputType = typedArray.getInteger(R.styleable.VerificationCodeEntryView_inputType, DEFAULT_INPUT_TYPE)
            hidden = typedArray.getBoolean(R.styleable.VerificationCodeEntryView_hidden, DEFAULT_HIDDEN)
            textSize = typedArray.getDimension(R.styleable.VerificationCodeEntryView_textSize, resources.getDimension(DEFAULT_TEXT_SIZE))
            textStyle = typedArray.getInt(R.styleable.VerificationCodeEntryView_textStyle, DEFAULT_TEXT_STYLE)
            minHeight = typedArray.getDimension(R.styleable.VerificationCodeEntryView_minHeight, resources.getDimension(DEFAULT_MIN_HEIGHT))
            cursorVisible = typedArray.getBoolean(R.styleable.VerificationCodeEntryView_cursorVisible, false)
        } catch (e: Exception) {
            // If reading fails, fields already read keep their values and the rest keep their
            // zero, false or null starting values.
            Timber.e(e,"Error reading view attributes: ")
        } finally {
            typedArray.recycle()
        }
    }

    /**
     * True only for a non-empty string whose length equals the box count.
     */
    fun canCompleteSetText(text: String): Boolean {
        return !TextUtils.isEmpty(text) && text.length == items.size
    }

    private fun createItems() {
        removeAllViews()
        items.clear()
        // With no format and length 4, the format becomes "XXXX".
        val format = formatString ?: INPUT_CHAR.toString().repeat(lengthInternal)
        var itemCount = 0
        (format.indices).forEach { i ->
            when (format[i]) {
                // The post-increment passes 0 to the first box, so that box gets no left margin.
                INPUT_CHAR -> addEditText(itemCount++)
                else -> addTextView(format[i].toString())
            }
        }
    }

    /**
     * Labels use the same weight, height, style and size as the boxes so they line up, and they
     * always get the left spacing.
     */
    private fun addTextView(text: String) {
        val textView = TextView(context)
        textView.text = text
        val params = LayoutParams(0, LayoutParams.WRAP_CONTENT)
        params.weight = 1f
        params.setMargins((itemSpacing).toInt(), 0,0,0)
        textView.layoutParams = params
        textView.setMinHeight(minHeight.toInt())
        textView.gravity = Gravity.CENTER
        textView.setTypeface(null,textStyle)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        addView(textView)
    }

    private fun addEditText(index: Int) {
        val editText = CivicEditText(context)

        val params = LayoutParams(0, LayoutParams.WRAP_CONTENT)
        params.weight = 1f
        if (index != 0) {
            params.setMargins((itemSpacing).toInt(), 0,0,0)
        }
        editText.layoutParams = params

        editText.maxLines = 1
        // Caps each box at itemMaxLength characters, which is the same threshold the watcher uses
        // for "full".
        editText.filters = arrayOf<InputFilter?>(LengthFilter(itemMaxLength))
        editText.setMinHeight(minHeight.toInt())
        editText.gravity = Gravity.CENTER
        editText.addTextChangedListener(textWatcher)
        editText.setOnKeyListener(keyListener)
        editText.isCursorVisible = cursorVisible
        editText.setTypeface(null,textStyle)
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        editText.setClickable(false)
        editText.setLongClickable(false)
        // Applies a listener that was set before the box was created. setOnEditorActionListener
        // handles boxes that already exist.
        editorListener?.let {
            editText.setOnEditorActionListener(editorListener)
        }

        // Attribute value 1 gives capitalised text, 2 gives numbers, and any other value gives
        // plain text.
        var inputTypeNew = InputType.TYPE_CLASS_TEXT
        when (inputType) {
            INPUT_TYPE_TEXT_ALL_CAPS -> inputTypeNew = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            INPUT_TYPE_NUMBER -> inputTypeNew = InputType.TYPE_CLASS_NUMBER
        }
        editText.inputType = inputTypeNew

        // A background id of -1 leaves the box's default background in place.
        if (itemBackground != -1) {
            editText.background = ContextCompat.getDrawable(editText.context, itemBackground)
        }

        addView(editText)
        items.add(editText)
    }

    fun clear() {
        // The tags are cleared as well, or hidden mode would keep returning the old characters.
        items.forEach { it.setText(""); it.tag = "" }
        onFocusItem = 0
        items[0].requestFocus()
    }

    /**
     * Plays the shake animation and clears the boxes only once it ends.
     */
    fun clearVibrating() {
        val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
        shake.setAnimationListener(object: AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) { clear() }
            override fun onAnimationRepeat(animation: Animation) {}
        })
        startAnimation(shake)
    }

    private fun notifyChanged()
    {
        if (pinViewWatcher != null)
        {
            pinViewWatcher?.onChange()
        }
    }

    /**
     * Stores the id and replaces the background of every existing box.
     */
    fun setItemBackground(drawableId: Int) {
        itemBackground = drawableId
        val drawable = ContextCompat.getDrawable(context, itemBackground)
        items.forEach {
            it.background = drawable
            it.requestLayout()
        }
    }

    fun setWatcher(watcher: PinViewWatcher) {
        this.pinViewWatcher = watcher
    }

    /**
     * Walks indices 0 up to lengthInternal, which is the number of boxes created from the
     * attributes.
     */
    fun setOnEditorActionListener(listener: OnEditorActionListener) {
        editorListener = listener
        val length = lengthInternal
        if (length > 0) {
            var i = 0
            do {
                items.get(i).setOnEditorActionListener(editorListener)
            } while (++i < length)
        }
    }


    /**
     * onChange fires on each non-empty text change and on each delete. onFilled fires when the
     * last box fills.
     */
    interface PinViewWatcher {
        fun onFilled(text: String)
        fun onChange()
    }

    companion object {
        /**
         * Placeholder character in format strings, which createItems and the length count both
         * look for.
         */
        const val INPUT_CHAR = 'X';
        private const val INPUT_TYPE_TEXT_ALL_CAPS = 1
        private const val INPUT_TYPE_NUMBER = 2

        private const val DEFAULT_HIDDEN: Boolean = false
        /**
         * Unless set otherwise, boxes take capitalised text, one character each, four in a row,
         * shown in plain text.
         */
        private const val DEFAULT_INPUT_TYPE: Int = INPUT_TYPE_TEXT_ALL_CAPS
        private const val DEFAULT_ITEM_MAX_LENGTH: Int = 1
        private const val DEFAULT_LENGTH: Int = 4
        private const val DEFAULT_TEXT_STYLE = Typeface.NORMAL
        /**
         * Default resources are used when the layout does not set these attributes.
         */
        @DimenRes
        private val DEFAULT_ITEM_SPACING = R.dimen.pinview_itemSpacing
        @DrawableRes
        private val DEFAULT_ITEM_BACKGROUND = R.drawable.pin_item_bottom_line
        @DimenRes
        private val DEFAULT_TEXT_SIZE = R.dimen.pinview_textSize
        @DimenRes
        private val DEFAULT_MIN_HEIGHT = R.dimen.pinview_minHeight
    }
}
