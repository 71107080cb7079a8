/*
 * A row that shows one detail and lets the user change it. Depending on the detail's data type,
 * the change is made in an inline text field, a date picker or a single-choice list. The `state`
 * setter decides which views show. edit, done and undo move between states, keep any pending
 * change in editedValue and report it to itemChangedCallback. value holds the received text and
 * editedValue the pending change, where null means no change. getConfirmDetailForReply builds the
 * outgoing detail from the two, so set confirmDetail and itemChangedCallback before the user can
 * act.
 */
package com.valvatia.idvaas.ui.widget

import android.app.DatePickerDialog
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.valvatia.identity.R
import com.valvatia.idvaas.flow.confirm.ConfirmDetail
import com.valvatia.idvaas.flow.confirm.ConfirmDetailDataType
import com.valvatia.idvaas.flow.confirm.ConfirmItemChangedCallback
import com.valvatia.idvaas.flow.dob.toDateString
import com.valvatia.idvaas.flow.dob.toDateTriple
import com.valvatia.idvaas.ui.displayTextToUcaTypeValue
import com.valvatia.idvaas.ui.ucaTypeValueToDisplayText

class FieldTextViewReviewEdit(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Inflates item_edit_detail into this row and wires its three buttons. Every other method
     * looks its views up by id in this layout each time it runs.
     */
    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.item_edit_detail, this, true)

        findViewById<TextView>(R.id.tv_edit).setOnClickListener { edit() }
        findViewById<TextView>(R.id.tv_done).setOnClickListener { done() }
        findViewById<TextView>(R.id.tv_undo).setOnClickListener { undo() }
    }

    /**
     * The state setter writes this text to tv_label again on every state change.
     */
    var label: String = ""
        set(value) {
            findViewById<TextView>(R.id.tv_label).text = value
            field = value
        }

    /**
     * Writes straight to tv_value whatever the state, so it replaces a pending edit that is on
     * screen until the next state change redraws it.
     */
    var value: String = ""
        set(value) {
            findViewById<TextView>(R.id.tv_value).text = value
            field = value
        }

    var confirmDetail: ConfirmDetail? = null
        set(value) {
            // For a TYPE detail the raw value becomes display text, and value always holds that
            // display form. Other types are shown as they are. A null detail, or one with a null
            // value, leaves the current value in place.
            this.value = value?.takeIf { it.confirmDetailDataType == ConfirmDetailDataType.TYPE }?.let {
                it.value.ucaTypeValueToDisplayText(it.ucaName, context)
            } ?: value?.value ?: this.value

            field = value
        }

    /**
     * Null means no pending change. Once set, it is what CAN_EDIT, EDITING and VIEW_CHANGED
     * display instead of value.
     */
    var editedValue: String? = null

    enum class State {
        VIEW, CAN_EDIT, EDITING, VIEW_CHANGED
    }

    /**
     * Green text marks only VIEW_CHANGED. Every branch starts from hideAllViews and then shows its
     * own views.
     */
    var state: State = State.VIEW
        set(value) {
            findViewById<TextView>(R.id.tv_value).setTextColor(
                ContextCompat.getColor(context,
                    if (value == State.VIEW_CHANGED) R.color.cvc_green else R.color.cvc_black))

            findViewById<TextView>(R.id.tv_label).text = label
            hideAllViews()

            when(value) {
                State.VIEW -> showViewMode()
                State.CAN_EDIT -> {
                    showCanEditMode()
                    // Shows the pending edit if there is one, otherwise the received value.
                    findViewById<TextView>(R.id.tv_value).text = editedValue ?: this.value
                }
                State.EDITING -> {
                    showEditingMode()
                    // The field is preloaded so that editing picks up from the last edit rather
                    // than the original.
                    findViewById<EditText>(R.id.et_value).setText(editedValue ?: this.value)
                }
                State.VIEW_CHANGED -> {
                    showViewChangedMode()
                    findViewById<TextView>(R.id.tv_value).text = editedValue ?: this.value
                }
            }

            // showEditingMode leaves the label hidden, but this line shows it again, so the label
            // is visible in every state.
            findViewById<TextView>(R.id.tv_label).visibility = View.VISIBLE
            field = value
        }

    private fun hideAllViews() {
        findViewById<TextView>(R.id.tv_label).visibility = View.GONE
        findViewById<TextView>(R.id.tv_value).visibility = View.GONE
        findViewById<EditText>(R.id.et_value).visibility = View.GONE
        findViewById<TextView>(R.id.tv_undo).visibility = View.GONE
        findViewById<View>(R.id.divider_undo).visibility = View.GONE
        findViewById<TextView>(R.id.tv_edit).visibility = View.GONE
        findViewById<TextView>(R.id.tv_done).visibility = View.GONE
    }

    private fun showViewMode() {
        hideAllViews()

        findViewById<TextView>(R.id.tv_label).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_value).visibility = View.VISIBLE
    }

    private fun showCanEditMode() {
        hideAllViews()

        findViewById<TextView>(R.id.tv_label).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_value).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_edit).visibility = View.VISIBLE
    }

    private fun showEditingMode() {
        hideAllViews()

        findViewById<EditText>(R.id.et_value).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_done).visibility = View.VISIBLE
    }

    private fun showViewChangedMode() {
        hideAllViews()

        findViewById<TextView>(R.id.tv_label).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_value).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_undo).visibility = View.VISIBLE
        findViewById<View>(R.id.divider_undo).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_edit).visibility = View.VISIBLE
    }

    private fun edit() {
        // Dispatches on the detail's data type. With no detail, or a detail with no type, nothing
        // happens.
        when(confirmDetail?.confirmDetailDataType) {
            ConfirmDetailDataType.TEXT -> {
                // Focus the edit field and open the keyboard shortly after switching to editing mode
                Handler().postDelayed({
                    findViewById<EditText>(R.id.et_value).requestFocus()
                    findViewById<EditText>(R.id.et_value).setSelection(findViewById<EditText>(R.id.et_value).length())
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
                }, 20L)
                // The state switches at once, so et_value is already visible when the delayed
                // focus runs 20 ms later.
                state = State.EDITING
            }
            ConfirmDetailDataType.DATE -> {
                val datePickerDialog = DatePickerDialog(context, DatePickerDialog.OnDateSetListener { _, year, month, day ->
                    val dob = Triple(year, month + 1, day)
                    val oldValue = confirmDetail?.value?.toDateTriple()

                    // The comparison is against the received value, not an earlier edit, so
                    // picking the original date again clears the edit.
                    if (dob != oldValue) {
                        editedValue = dob.toDateString()
                        confirmDetail?.name?.let { name ->
                            itemChangedCallback.valueChanged(name, true)
                        }
                        state = State.VIEW_CHANGED
                    } else {
                        editedValue = null
                        state = State.CAN_EDIT
                        confirmDetail?.name?.let { name ->
                            itemChangedCallback.valueChanged(name, false)
                        }
                    }

                }, 1980, 1, 1)
                // The starting date comes from the shown text, which is the pending edit if there
                // is one. Blank text falls back to 1 January 1980, and the month goes back to
                // 0-based for the picker.
                val date = findViewById<TextView>(R.id.tv_value).text?.toString()?.ifBlank { null }?.toDateTriple() ?: Triple(1980, 1, 1)
                datePickerDialog.updateDate(date.first, date.second - 1, date.third)
                datePickerDialog.show()
            }
            ConfirmDetailDataType.TYPE -> {
                confirmDetail?.typeValues?.let { typeValues ->
                    val dialog = MaterialDialog(context)
                    dialog.title(text = label)
                    // Choices are listed as sorted display texts. The pick is trimmed and compared
                    // with value, which for TYPE already holds display text.
                    dialog.listItemsSingleChoice(items = typeValues.map { it.ucaTypeValueToDisplayText(confirmDetail?.ucaName, dialog.context) }.sorted()) { _, _, text ->
                        editedValue = if (text.trim() == value) null else text.toString()
                        // A pick equal to the current value leaves no pending edit and returns the
                        // row to CAN_EDIT.
                        state = if (editedValue == null) State.CAN_EDIT else State.VIEW_CHANGED
                        confirmDetail?.name?.let { name ->
                            itemChangedCallback.valueChanged(name, editedValue?.trim()?.toString() != value)
                        }
                    }
                    dialog.show()
                }
            }
            null -> {}
        }
    }

    private fun done() {
        // Surrounding spaces are dropped before comparing, so "Ann " against a value of "Ann"
        // counts as unchanged.
        val newValue = findViewById<EditText>(R.id.et_value).text.trim().toString()
        // Trimmed input equal to the original counts as unchanged, as the date picker does: any
        // earlier edit is dropped and reported as undone.
        if (newValue != value) {
            editedValue = newValue
            state = State.VIEW_CHANGED
            confirmDetail?.name?.let { name ->
                itemChangedCallback.valueChanged(name, true)
            }
        } else {
            editedValue = null
            state = State.CAN_EDIT
            confirmDetail?.name?.let { name ->
                itemChangedCallback.valueChanged(name, false)
            }
        }

        // The keyboard is hidden in both branches.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(findViewById<EditText>(R.id.et_value).windowToken, 0)
    }

    private fun undo() {
        editedValue = null
        // Putting value back in the field makes the done() call below take its unchanged branch.
        // That lands in CAN_EDIT and reports false to the callback a second time.
        findViewById<EditText>(R.id.et_value).setText(value)
        confirmDetail?.name?.let { name ->
            itemChangedCallback.valueChanged(name, false)
        }

        done()
    }

    /**
     * lateinit: any edit, done or undo that reaches a report before this is set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var itemChangedCallback: ConfirmItemChangedCallback

    fun resetValue() {
        // Clears the edit and shows the received value again; neither the state nor the callback is
        // touched.
        if (editedValue == null) {
            // With no pending edit there is nothing on screen to restore.
            return
        }

        editedValue = null
        findViewById<EditText>(R.id.et_value).setText(value)
        findViewById<TextView>(R.id.tv_value).text = value
    }

    fun isEdited(): Boolean {
        // Both sides are trimmed, so a pending edit that differs only by spaces does not count.
        return editedValue != null && editedValue?.trim()?.toString() != value.trim().toString()
    }

    fun getConfirmDetailForReply(): ConfirmDetail? {
        if (confirmDetail?.confirmDetailDataType == ConfirmDetailDataType.TYPE) {
            // Replaces editedValue in place with the raw type value for the display text. From
            // then on isEdited and later calls see that converted form.
            editedValue?.let { editedValue = it.displayTextToUcaTypeValue(confirmDetail?.ucaName, context) }
        }
        // Uses the same trimmed comparison as isEdited.
        return if (editedValue != null && editedValue?.trim()?.toString() != value.trim().toString()) {
            // Only the value changes in the copy. Without a real change the received detail is
            // returned as it came in, which may be null.
            confirmDetail?.copy(value = editedValue?.trim()?.toString() ?: "")
        } else {
            confirmDetail
        }
    }
}
