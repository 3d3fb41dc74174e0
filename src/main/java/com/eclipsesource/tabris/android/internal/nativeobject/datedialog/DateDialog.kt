/*
 * Shows a Material date picker whose preselected day and allowed range come from the date, minDate
 * and maxDate fields, and reports results to the remote object. open builds the picker with
 * constraints from createCalendarConstraints, attaches listeners that send "close" and "select",
 * and shows it at once. While the picker is up, the back key goes to the registered App object
 * first. Set the fields before calling open, because they are only read while the picker is built;
 * close dismisses the picker and drops it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.datedialog

import android.view.KeyEvent
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.nativeobject.app.App
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.CompositeDateValidator
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker

class DateDialog(private val scope: ActivityScope) {

    /**
     * Passed to the picker as its initial selection and also as the month to open at; null opens
     * with nothing selected.
     */
    var date: Long? = null
    /**
     * Each bound limits both the months that can be scrolled to and the days that can be picked;
     * null leaves that side open.
     */
    var minDate: Long? = null
    var maxDate: Long? = null

    /**
     * Holds the picker from open until close; it is null before the first open and after close.
     */
    internal var datePicker: MaterialDatePicker<Long>? = null

    fun open() {
        datePicker = MaterialDatePicker.Builder
            .datePicker()
            .setCalendarConstraints(createCalendarConstraints())
            .setSelection(date)
            .build()
            .apply {
                // Runs on every dismissal of the dialog, including the one triggered by close, not
                // only when the user cancels.
                addOnDismissListener { scope.remoteObject(this@DateDialog)?.notify("close") }
                addOnPositiveButtonClickListener { onPositiveButtonClicked(it) }
            }
        datePicker?.apply {
            val fragmentManager = scope.activity.supportFragmentManager
            // Prefers the child manager of the topmost fragment; with no fragments added it falls
            // back to the activity's own manager.
            val fragment = fragmentManager.fragments.lastOrNull()?.childFragmentManager ?: fragmentManager
            // showNow commits the fragment synchronously, so requireDialog below already finds a
            // dialog instead of throwing.
            showNow(fragment, MaterialDatePicker::class.java.name)

            // Let the app veto the back key while the picker is shown
            requireDialog().setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes the back key; with no App registered the result is
                    // false and the dialog handles back as usual.
                    val app = scope.objectRegistry.registryByNativeObject.keys.filterIsInstance<App>().firstOrNull()
                    app?.preventBackNavigation(event) ?: false
                } else {
                    false
                }
            }
        }
    }

    fun onPositiveButtonClicked(date: Long) {
        scope.remoteObject(this)?.notify("select", "date", date)
    }

    private fun createCalendarConstraints(): CalendarConstraints {
        // A day must satisfy every validator in the composite list, and a bound that is null adds
        // no validator.
        val minValidator = minDate?.let { DateValidatorPointForward.from(it) }
        val maxValidator = maxDate?.let { DateValidatorPointBackward.before(it) }
        val combinedValidator = CompositeDateValidator.allOf(listOfNotNull(maxValidator, minValidator))
        return CalendarConstraints.Builder()
            .setValidator(combinedValidator)
            .apply {
                // setOpenAt picks the first month shown, and setStart and setEnd limit scrolling,
                // while the validator above disables single days.
                date?.let { setOpenAt(it) }
                minDate?.let { setStart(it) }
                maxDate?.let { setEnd(it) }
            }
            .build()
    }

    fun close() {
        datePicker?.dismiss()
        datePicker = null
    }
}
