/*
 * Extends the material text field so JS can drive its keyboard and input type and hear the user's
 * focus and selection changes. Events go to the nearest InputLayout ancestor, since that is the
 * registered object, and only once scope is set. The keyboard, type, revealPassword,
 * autoCapitalize and autoCorrect fields are stored separately and take effect only when
 * updateInputType runs, so every setter must call it afterwards. withProgrammaticChange raises
 * programmaticChange, and onSelectionChanged reads it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.content.Context
import android.graphics.Rect
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.FocusTarget
import com.google.android.material.textfield.TextInputEditText

/**
 * The text field of an InputLayout. It reports focus, blur and selection changes of the user to its
 * InputLayout's JS object; changes made inside withProgrammaticChange are not reported.
 */
class TabrisEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
  TextInputEditText(context, attrs), FocusTarget {

  /**
   * Null until the handler sets it; no event is sent before.
   */
  var scope: ActivityScope? = null
  override var keepFocus = false
  /**
   * Walks up the parent chain; null when the field is not inside an InputLayout, which silences
   * all its events.
   */
  override val registeredObject: View?
    get() = generateSequence(parent) { it.parent }.firstOrNull { it is InputLayout } as View?

  /**
   * The selection last seen, [start, end]: a "select" event is sent only when it changes.
   */
  val previousSelection = IntArray(2)
  /**
   * The private setter leaves withProgrammaticChange as the only way to raise it.
   */
  var programmaticChange = false
    private set

  // The parts of the input type; updateInputType joins them.
  var keyboard: String? = null
  var type: String? = null
  var revealPassword = false
  var autoCapitalize: String? = null
  var autoCorrect = false
  /**
   * "onfocus" shows the keyboard whenever the field gains focus, "ontouch" only when touched,
   * "never" not at all.
   */
  var keyboardAppearanceMode = "onfocus"

  fun withProgrammaticChange(block: () -> Unit) {
    programmaticChange = true
    try {
      block()
    } finally {
      // Reset in finally so a throwing block does not silence later user events.
      programmaticChange = false
    }
  }

  fun setEnterKeyAction(action: Int) {
    // Replaces only the action bits: IME_ACTION_DONE replaces IME_ACTION_SEARCH, while flags such
    // as IME_FLAG_NO_EXTRACT_UI stay.
    imeOptions = (imeOptions and EditorInfo.IME_MASK_ACTION.inv()) or action
  }

  /**
   * A password variation replaces the keyboard's; flags apply to text keyboards only. The font
   * survives the change (a password input type would switch it to monospace).
   */
  fun updateInputType() {
    val keyboardType = when (keyboard) {
      "number" -> InputType.TYPE_CLASS_NUMBER
      "decimal" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
      "phone" -> InputType.TYPE_CLASS_PHONE
      "email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
      "url" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
      else -> InputType.TYPE_CLASS_TEXT
    }
    val isText = keyboardType and InputType.TYPE_MASK_CLASS == InputType.TYPE_CLASS_TEXT
    var inputType = keyboardType
    if (type == "password") {
      val variation = when {
        // A revealed number password gets no variation, so it shows as a plain number field.
        revealPassword -> if (isText) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else 0
        isText -> InputType.TYPE_TEXT_VARIATION_PASSWORD
        else -> InputType.TYPE_NUMBER_VARIATION_PASSWORD
      }
      // The keyboard's variation is cleared first: "email" plus "password" becomes CLASS_TEXT with
      // VARIATION_PASSWORD, and the email variation is lost.
      inputType = (inputType and InputType.TYPE_MASK_VARIATION.inv()) or variation
    }
    if (isText) {
      // Without autoCorrect, suggestions are switched off, not merely left at their default.
      inputType = inputType or when (autoCapitalize) {
        "sentence" -> InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        "word" -> InputType.TYPE_TEXT_FLAG_CAP_WORDS
        "all" -> InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        else -> 0
      } or (if (autoCorrect) InputType.TYPE_TEXT_FLAG_AUTO_CORRECT else InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) or
        (if (type == "multiline") InputType.TYPE_TEXT_FLAG_MULTI_LINE else 0)
    }
    val font = typeface
    setInputType(inputType)
    typeface = font
  }

  override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect)
    // Without a scope, no keyboard is shown and no event is sent, though the view still changes
    // focus.
    val scope = scope ?: return
    if (focused && keyboardAppearanceMode == "onfocus") {
      scope.activity.getSystemService(InputMethodManager::class.java)?.showSoftInput(this, 0)
    }
    scope.remoteObject(registeredObject)?.notify(if (focused) "focus" else "blur")
  }

  override fun onSelectionChanged(selStart: Int, selEnd: Int) {
    super.onSelectionChanged(selStart, selEnd)
    // Also called while the view is constructed, before scope and previousSelection exist.
    val scope = scope ?: return
    // Programmatic changes update previousSelection too: after JS sets [2, 5], a user selecting
    // [2, 5] sends nothing.
    if (previousSelection[0] != selStart || previousSelection[1] != selEnd) {
      previousSelection[0] = selStart
      previousSelection[1] = selEnd
      if (!programmaticChange) {
        scope.remoteObject(registeredObject)?.notify("select", "selection", listOf(selStart, selEnd))
      }
    }
  }

}
