/*
 * Shows a screen for picking a mock reply, named by the MOCK_NAME intent extra, and hands the
 * chosen text to the flow held in MockResponseLoaderSingleton before finishing. The text comes
 * either from the custom EditText or from a preset file in the asset folder named after the mock.
 * Pressing back completes the flow with a UserCancelled failure. If the singleton holds no flow,
 * the choice is dropped and the screen still closes.
 */
package com.valvatia.identity.rn.sdk.mock

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.valvatia.identity.rn.sdk.R
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Success

class MockResponseLoaderActivity : AppCompatActivity() {

    lateinit var mockName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mock_loader)
        // The extra is required; without it the !! throws and the screen cannot open.
        mockName = intent.getStringExtra(MOCK_NAME)!!
        val headerText = findViewById<TextView>(R.id.headerText)
        headerText.text = mockName

        val loadCustomButton = findViewById<AppCompatButton>(R.id.loadCustom)
        loadCustomButton.setOnClickListener {
            MockResponseLoaderSingleton.mockResponseLoaderUserInputFlowImplementation?.complete(
                Success(findViewById<EditText>(R.id.customMock).text.toString())
            )
            finish()
        }

        val showPresetsButton = findViewById<AppCompatButton>(R.id.showPresets)
        showPresetsButton.setOnClickListener {
            // Lists the asset folder named after the mock; a null list shows no dialog.
            val fileList = assets.list(mockName)
            fileList?.let {
                showFileChooserDialog(it)?.show()
            }
        }
    }

    private fun showFileChooserDialog(fileList: Array<String>): Dialog? {
        val builder = AlertDialog.Builder(this)
        // -1 leaves no item checked, so the first tap picks a file and closes the dialog at once.
        builder.setSingleChoiceItems(
            fileList, -1
        ) { dialogInterface, i ->
            assets.open(mockName + "/" + fileList[i]).let {
                // The buffer is sized by available() and filled with one read, then decoded as
                // UTF-8.
                val bytes = ByteArray(it.available())
                it.read(bytes)
                it.close()
                val potentialResponse = String(bytes, Charsets.UTF_8)
                MockResponseLoaderSingleton.mockResponseLoaderUserInputFlowImplementation?.complete(
                    Success(potentialResponse)
                )
            }

            dialogInterface.dismiss()
            finish()
        }
        return builder.create()
    }

    /**
     * Back is reported as a UserCancelled failure rather than as an empty success.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        MockResponseLoaderSingleton.mockResponseLoaderUserInputFlowImplementation?.complete(
            Fail(InternalSDKError(InternalSDKError.ErrorCode.UserCancelled))
        )

        finish()
    }
}
