/*
 * Creates and manages the native text input widget for the "tabris.TextInput" type. create
 * inflates an InputLayout whose layout resource is picked by the "style" create property, then
 * sets up its inner textInput as a single-line text field without suggestions, with accept
 * listeners and a shared inactivity watcher. The property list starts from the base view handler's
 * list, replaces some entries and appends input-specific ones. Listening to "input" attaches a
 * watcher and records it in the scope's listener registry by id, so unlistening can find it again.
 * Listening to "beforeTextChange" adds or strips an input filter.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.replaceOrAdd
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.v8.V8Object

open class TextInputHandler(private val scope: ActivityScope) : ViewHandler<InputLayout>(scope) {
  override val type = "tabris.TextInput"
  override val createProperties = listOf("style")
  /**
   * Built once, on first access, from the base handler's list.
   */
  override val properties by lazy {
    super.properties
      .replaceOrAdd(BackgroundProperty)
      .replaceOrAdd(CornerRadiusProperty)
      .replaceOrAdd(EnabledProperty)
      .replaceOrAdd(PaddingProperty)
      .let { it + listOf(
        AlignmentProperty,
        AutoCapitalizeProperty,
        AutoCorrectProperty,
        BorderColorProperty(scope),
        CursorColorProperty(scope),
        EditableProperty,
        EnterKeyTypeProperty,
        FloatMessageProperty,
        FontProperty(scope),
        KeepFocusProperty,
        KeyboardAppearanceModeProperty,
        KeyboardProperty,
        MaxCharsProperty,
        MessageColorProperty,
        MessageProperty,
        TextColorProperty,
        TextProperty,
        SelectionProperty(scope),
        TypeProperty,
        RevealPasswordProperty,
        FocusedProperty(scope)
      )}
  }

  /**
   * This one watcher instance is added to every text field this handler creates, and destroy takes
   * it off again.
   */
  private val inactivityTimerTextWatcher = InactivityTimerTextWatcher(scope)

  override fun create(id: String, properties: V8Object): InputLayout {
    return createInputLayout(properties).apply {
      textInput.apply {
        this.scope = this@TextInputHandler.scope
        // Defaults before any property is applied: single line, text at the top, no specific enter
        // key action, plain text without suggestions.
        isSingleLine = true
        gravity = Gravity.TOP
        setEnterKeyAction(EditorInfo.IME_ACTION_UNSPECIFIED)
        setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        setOnEditorActionListener(AcceptEditorActionListener(this@TextInputHandler.scope))
        setOnKeyListener(AcceptKeyListener(this@TextInputHandler.scope))
        addTextChangedListener(inactivityTimerTextWatcher)
      }
    }
  }

  private fun createInputLayout(obj: V8Object): InputLayout {
    // A missing or unrecognised style falls back to OUTLINE.
    val style = InputLayout.Style.find(obj.getStringOrNull("style")) ?: InputLayout.Style.OUTLINE
    val layout = scope.activity.layoutInflater.inflate(style.layoutResId, null) as InputLayout
    layout.style = style
    return layout
  }

  override fun listen(id: String, inputLayout: InputLayout, event: String, listen: Boolean) {
    when (event) {
      "input" -> listenInput(id, inputLayout, listen)
      "beforeTextChange" -> listenBeforeTextChange(inputLayout, listen)
      else -> super.listen(id, inputLayout, event, listen)
    }
  }

  private fun listenBeforeTextChange(inputLayout: InputLayout, listen: Boolean) {
    val textInput = inputLayout.textInput
    if (listen) {
      // only add the filter once
      if (textInput.filters.all { it !is BeforeChangeInputFilter }) {
        // The filters array is copied and then assigned back as a new array, so filters already
        // present are kept.
        val filters: MutableList<InputFilter?> = textInput.filters.toMutableList()
        // Throws if the field has no scope; create sets it, so this is only safe for layouts made
        // there.
        filters.add(BeforeChangeInputFilter(requireNotNull(textInput.scope), inputLayout))
        textInput.filters = filters.toTypedArray()
      }
    } else {
      // Removes every BeforeChangeInputFilter and keeps the other filters in their order.
      textInput.filters = textInput.filters.filter { it !is BeforeChangeInputFilter }.toTypedArray()
    }
  }

  private fun listenInput(id: String, inputLayout: InputLayout, listen: Boolean) {
    if (listen) {
      // Each call makes a new watcher, attaches it to the field and records it under the id.
      val inputListener = InputListener(scope, inputLayout)
      inputLayout.textInput.addTextChangedListener(inputListener)
      scope.listenerRegistry.register(id, inputListener)
    } else {
      val registry = scope.listenerRegistry
      // Looked up before the removeAll below, which would otherwise drop the only reference to it.
      val inputListener = registry.registry[id]
        ?.find { it is InputListener }
      val registeredListeners = registry.registry[id]
      registeredListeners?.removeAll { it is InputListener }
      // Removes the id's entry once no listeners of any kind remain for it.
      if (registeredListeners?.isEmpty() == true) {
        registry.registry.remove(id)
      }
      inputListener?.let { inputLayout.textInput.removeTextChangedListener(it as TextWatcher) }
    }
  }

  override fun destroy(inputLayout: InputLayout) {
    // Detached before the base cleanup runs, so the shared watcher is not left on a destroyed
    // field.
    inputLayout.textInput.removeTextChangedListener(inactivityTimerTextWatcher)
    super.destroy(inputLayout)
  }
}
