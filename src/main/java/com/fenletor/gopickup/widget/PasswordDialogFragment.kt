/*
 * Asks for a password in an alert dialog and runs a given action only when the entry matches
 * R.string.password. newInstance puts the title into the arguments bundle but keeps the action in
 * a plain field. onCreateDialog builds the dialog around an inflated EditText and wires the OK
 * button only after the dialog is shown.
 */
package com.fenletor.gopickup.widget

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.fenletor.gopickup.R

class PasswordDialogFragment : DialogFragment() {

    companion object {
        private const val ARG_TITLE = "title"

        @JvmStatic
        fun newInstance(title: String?, onPasswordCorrectAction: () -> Unit): PasswordDialogFragment {
            return PasswordDialogFragment().apply {
                arguments = Bundle().apply { putString(ARG_TITLE, title) }
                this.onPasswordCorrectAction = onPasswordCorrectAction
            }
        }
    }

    private var onPasswordCorrectAction: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The layout's root must itself be the EditText, or this cast throws.
        val passwordEditText = requireActivity().layoutInflater
                .inflate(R.layout.dialog_password, null) as EditText

        val dialog = AlertDialog.Builder(requireContext())
                .setTitle(arguments?.getString(ARG_TITLE))
                .setView(passwordEditText)
                .setPositiveButton(android.R.string.ok, null)
                .create()

        // Set once shown, so that a wrong password leaves the dialog open for another try
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                if (passwordEditText.text.toString() == getString(R.string.password)) {
                    dismiss()
                    onPasswordCorrectAction?.invoke()
                } else {
                    // The comparison is exact, so extra spaces or a change of letter case make an
                    // entry wrong. The typed text is not cleared, so it can be corrected and tried
                    // again.
                    Toast.makeText(context, "Wrong Password", Toast.LENGTH_SHORT).show()
                }
            }
        }
        return dialog
    }
}
