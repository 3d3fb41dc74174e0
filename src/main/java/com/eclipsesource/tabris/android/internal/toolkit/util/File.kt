/*
 * Turns the Activity Result API's content pickers into one suspending call that returns the chosen
 * Uris, and folds several mime types into one picker filter.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

const val MIME_TYPE_ANY = "*/*"

suspend fun openFile(activity: ComponentActivity, mimeType: String, quantity: Quantity): List<Uri> =
  when (quantity) {
    // Cancelling yields a null Uri, which becomes an empty list.
    Quantity.SINGLE -> launch(activity, ActivityResultContracts.GetContent(), mimeType) { uri -> listOfNotNull(uri) }

    Quantity.MULTIPLE -> launch(activity, ActivityResultContracts.GetMultipleContents(), mimeType) { uris -> uris }
  }

private suspend fun <I, O, R> launch(
  activity: ComponentActivity,
  contract: ActivityResultContract<I, O>,
  input: I,
  transformer: (O) -> R
): R = suspendCoroutine {
  // A var, so that the callback can unregister its own launcher after its single use.
  var launcher: ActivityResultLauncher<I>? = null
  // The random UUID keeps the key unique across concurrent picks.
  launcher = activity.activityResultRegistry
    .register("${contract::class.simpleName}-${UUID.randomUUID()}", contract) { output ->
      launcher?.unregister()
      it.resume(transformer(output))
    }
  launcher.launch(input)
}

fun mergeMimeTypes(mimeTypes: List<String>): String? = mimeTypes.reduceOrNull { acc, mimeType ->
  when {
    acc.isNullOrBlank() -> mimeType
    mimeType.isNullOrBlank() -> acc
    else -> mergeMimeTypes(acc, mimeType)
  }
}

// Parts that differ between the two types become a "*" wildcard. An entry that is no mime type,
// such as a file extension, counts as "*/*".
private fun mergeMimeTypes(a: String, b: String): String {
  val (aPrimaryType, aSubType) = a.split("/").takeIf { it.size == 2 } ?: listOf("*", "*")
  val (bPrimaryType, bSubType) = b.split("/").takeIf { it.size == 2 } ?: listOf("*", "*")
  val primaryType = if (aPrimaryType == bPrimaryType) aPrimaryType else "*"
  val subType = if (aSubType == bSubType) aSubType else "*"
  return "$primaryType/$subType"
}
