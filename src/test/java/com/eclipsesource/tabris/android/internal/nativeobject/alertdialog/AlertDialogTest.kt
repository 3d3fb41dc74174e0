/*
 * Tests a TabrisAlertDialog driven from JS: its texts, which button closed it, text inputs inside
 * it and back-key handling. The shared app script creates the dialog first, so its id is "$1". Its
 * close handler logs e.button, or 'none' when the event carries no button. open calls the JS
 * 'open' method, idles so the dialog shows, and returns the platform AlertDialog for assertions.
 * Tests append their own objects after the shared script so that the "$1" id stays fixed.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.alertdialog

import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.eval
import com.eclipsesource.tabris.android.idle
import com.eclipsesource.tabris.android.internal.nativeobject.textinput.InputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AlertDialogTest {

  private val app = """
    var log = [];
    var dialog = tabris.create('tabris.AlertDialog', {title: 'Title', message: 'Message',
      buttons: {ok: 'Yes', cancel: 'No', neutral: 'Later'}});
    tabris.on(dialog, 'close', function(e) { log.push(e.button || 'none'); });
  """

  private fun TabrisActivity.open(): AlertDialog {
    eval("tabris.nativeBridge.call(dialog, 'open', {})")
    idle()
    // The cast assumes "$1" is the dialog, which holds only while the shared script is the first
    // thing each test runs.
    return (scope.objectRegistry.registryById["$1"]!!.nativeObject as TabrisAlertDialog).alertDialog
  }

  @Test
  fun buttonsCloseTheDialogAndTellWhichOneAndCancelSendsClose() {
    val activity = TestApp.start(app)
    var dialog = activity.open()
    assertEquals("Title", dialog.findViewById<TextView>(R.id.alert_dialog_title)!!.text)
    assertEquals("Message", dialog.findViewById<TextView>(R.id.alert_dialog_message)!!.text)
    assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).text)
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    idle()
    assertFalse(dialog.isShowing)
    // The dialog is reopened and the reference refreshed before the negative button is clicked.
    dialog = activity.open()
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
    idle()
    // Cancelling closes the dialog without a button, so the handler logs 'none'.
    activity.open().cancel()
    idle()
    assertEquals("""["ok","cancel","none"]""", activity.eval("JSON.stringify(log)"))
  }

  @Test
  fun textInputsShowInsideAndTheirTextIsReadableAndCloseDismisses() {
    val activity = TestApp.start("""
      $app
      var input = tabris.create('tabris.TextInput', {message: 'Name'});
      tabris.nativeBridge.set(dialog, {textInputs: [input]});
    """)
    val dialog = activity.open()
    // The TextInput is created after the dialog, so it is "$2", and its native object is an
    // InputLayout.
    val inputLayout = activity.scope.objectRegistry.registryById["$2"]!!.nativeObject as InputLayout
    // Opening the dialog moves the input's layout into the dialog's linear layout.
    assertSame(dialog.findViewById(R.id.alert_dialog_linear_layout), inputLayout.parent)
    inputLayout.textInput.setText("Jane")
    activity.eval("tabris.nativeBridge.call(dialog, 'close', {})")
    idle()
    assertFalse(dialog.isShowing)
    // Text typed natively is read back through the bridge even after the dialog has closed.
    assertEquals("Jane", activity.eval("tabris.nativeBridge.get(input, 'text')"))
  }

  @Test
  fun backKeyAsksTheAppFirst() {
    val activity = TestApp.start("""
      $app
      var prevent = true;
      var appId = tabris.create('tabris.App');
      tabris.on(appId, 'backNavigation', function() { log.push('back'); return prevent; });
    """)
    val dialog = activity.open()
    // The down and up events each reach the app's backNavigation listener, so one press logs
    // 'back' twice.
    dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    idle()
    // While the listener returns true, the back press is consumed and the dialog stays open.
    assertTrue(dialog.isShowing)
    activity.eval("prevent = false")
    dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    idle()
    assertFalse(dialog.isShowing)
    // Two presses give four 'back' entries. The second press dismisses the dialog without a
    // button, which adds the trailing 'none'.
    assertEquals("""["back","back","back","back","none"]""", activity.eval("JSON.stringify(log)"))
  }

}
