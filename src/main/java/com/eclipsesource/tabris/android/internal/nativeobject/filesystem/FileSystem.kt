/*
 * Exposes file-system operations to JavaScript callbacks running on V8. Each asynchronous method
 * launches on the scope's coroutine scope through launchWithExceptionHandler, which is given the
 * error callback. It then switches to the injected dispatcher for the blocking work and answers
 * through the success or error callback. If the scope yields no coroutine scope, nothing runs and
 * neither callback is called. openFile lets the user pick documents through the activity and turns
 * each returned content URI into a map of name, modification time, MIME type and bytes.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.filesystem

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.tabris.android.internal.ktx.callAsyncAndClose
import com.eclipsesource.tabris.android.internal.ktx.launchWithExceptionHandler
import com.eclipsesource.tabris.android.internal.ktx.toByteArray
import com.eclipsesource.tabris.android.internal.ktx.toV8ArrayBuffer
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Function
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.channels.Channels
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * The dispatcher decides where the blocking file work of every asynchronous method except openFile
 * runs; the default is Dispatchers.IO.
 */
open class FileSystem(val scope: Scope, private val dispatcher: CoroutineContext = Dispatchers.IO) {

  fun getFilesDir(): String = scope.context.filesDir.absolutePath

  fun getCacheDir(): String = scope.context.cacheDir.absolutePath

  /**
   * A null array from the platform gives an empty list.
   */
  fun getExternalFileDirs(): List<String> = scope.context.getExternalFilesDirs(null)?.map { it.absolutePath } ?: emptyList()

  fun getExternalCacheDirs(): List<String> = scope.context.externalCacheDirs?.map { it.absolutePath } ?: emptyList()

  @Suppress("Unused") open fun readFile(path: String, success: V8Function, error: V8Function) {
    scope.coroutineScope(this)?.launchWithExceptionHandler(scope, error) {
      withContext(dispatcher) {
        val file = File(path)
        // The direct buffer is sized to the whole file, and a single read call fills it.
        // Exceptions, such as a missing file rejected by FileInputStream, are left to
        // launchWithExceptionHandler.
        val byteBuffer = ByteBuffer.allocateDirect(file.length().toInt())
        Channels.newChannel(FileInputStream(file)).use { channel ->
          channel.read(byteBuffer)
          // hand the result back on the scope's own coroutine context
          scope.coroutineScope(this@FileSystem)?.launch {
            success.callAndClose(scope, V8ArrayBuffer(success.runtime, byteBuffer))
          }
        }
      }
    }
  }

  @Suppress("Unused") open fun readDir(path: String, success: V8Function, error: V8Function) {
    scope.coroutineScope(this)?.launchWithExceptionHandler(scope, error) {
      withContext(dispatcher) {
        val directory = File(path)
        // Existence is checked before type, so a missing path reports ENOENT rather than ENOTDIR.
        // The names are sorted, and a null listing becomes an empty array.
        when {
          !directory.exists() -> error.callAsyncAndClose(scope, "ENOENT")
          !directory.isDirectory -> error.callAsyncAndClose(scope, "ENOTDIR")
          else -> success.callAsyncAndClose(scope, directory.list()?.sorted() ?: arrayOf<String>())
        }
      }
    }
  }

  @Suppress("Unused") open fun createDir(path: String, success: V8Function, error: V8Function) {
    scope.coroutineScope(this)?.launchWithExceptionHandler(scope, error) {
      withContext(dispatcher) {
        val directory = File(path)
        when {
          // Any existing path, even a plain file, gives EEXIST. mkdirs also creates missing
          // parents, and a false result is reported as EIO.
          directory.exists() -> error.callAsyncAndClose(scope, "EEXIST")
          directory.mkdirs() -> success.callAsyncAndClose(scope)
          else -> error.callAsyncAndClose(scope, "EIO")
        }
      }
    }
  }

  @Suppress("Unused") open fun removeDir(path: String, success: V8Function, error: V8Function) {
    scope.coroutineScope(this)?.launchWithExceptionHandler(scope, error) {
      withContext(dispatcher) {
        val directory = File(path)
        when {
          !directory.exists() -> error.callAsyncAndClose(scope, "ENOENT")
          !directory.isDirectory -> error.callAsyncAndClose(scope, "ENOTDIR")
          // deleteRecursively returns false when any entry could not be removed, and entries
          // deleted before that stay deleted.
          directory.deleteRecursively() -> success.callAsyncAndClose(scope)
          else -> error.callAsyncAndClose(scope, "EIO")
        }
      }
    }
  }

  @Suppress("Unused") open fun remove(path: String, success: V8Function, error: V8Function) {
    scope.coroutineScope(this)?.launchWithExceptionHandler(scope, error) {
      withContext(dispatcher) {
        // The boolean result is not checked, so a missing path deletes nothing and still reports
        // success.
        File(path).deleteRecursively()
        success.callAsyncAndClose(scope)
      }
    }
  }

  @Suppress("Unused") open fun writeFile(path: String, data: V8ArrayBuffer, append: Boolean, success: V8Function, error: V8Function) {
    // The buffer is copied into a Kotlin array before launching, so the coroutine works only on
    // that copy.
    val byteArray = data.toByteArray()
    scope.coroutineScope(this)?.launchWithExceptionHandler(scope, error) {
      withContext(dispatcher) {
        val file = File(path)
        if (file.isDirectory) {
          error.callAsyncAndClose(scope, "EISDIR")
        } else {
          // writeBytes replaces the file's content, and appendBytes adds to its end; both create a
          // missing file, while a missing parent directory makes them throw.
          if (append) file.appendBytes(byteArray) else file.writeBytes(byteArray)
          success.callAsyncAndClose(scope)
        }
      }
    }
  }

  @Suppress("Unused") open fun removeFile(path: String, success: V8Function, error: V8Function) {
    scope.coroutineScope(this)?.launchWithExceptionHandler(scope, error) {
      withContext(dispatcher) {
        val file = File(path)
        when {
          !file.exists() -> error.callAsyncAndClose(scope, "ENOENT")
          file.isDirectory -> error.callAsyncAndClose(scope, "EISDIR")
          else -> {
            // The earlier checks make ENOENT and EISDIR win before anything is deleted; the result
            // of delete is not checked.
            file.delete()
            success.callAsyncAndClose(scope)
          }
        }
      }
    }
  }

  @Suppress("Unused")
  open fun isFile(path: String): Boolean = File(path).isFile

  @Suppress("Unused")
  open fun isDir(path: String): Boolean = File(path).isDirectory

  @Suppress("Unused") fun openFile(mimeType: String, quantity: Quantity, onSuccess: V8Function, onError: V8Function) {
    scope.coroutineScope(this)?.launchWithExceptionHandler(scope, onError) {
      // There is no dispatcher switch, so this runs on the scope's own context, and a scope that
      // is not an ActivityScope fails the cast.
      val activity = (scope as ActivityScope).activity
      // Any value other than MULTIPLE maps to SINGLE in the toolkit enum.
      val nativeQuantity = if (quantity == Quantity.MULTIPLE) {
        com.eclipsesource.tabris.android.internal.toolkit.util.Quantity.MULTIPLE
      } else {
        com.eclipsesource.tabris.android.internal.toolkit.util.Quantity.SINGLE
      }
      val files = com.eclipsesource.tabris.android.internal.toolkit.util.openFile(activity, mimeType, nativeQuantity)
      onSuccess.callAndClose(scope, toFiles(files))
    }
  }

  private fun toFiles(files: List<Uri>): List<Map<String, Any?>> {
    return files.map { uri ->
      val documentFile = DocumentFile.fromSingleUri(scope.context, uri) ?: throw IllegalArgumentException("Could not read file info from content uri")

      // A null input stream leaves data null in the map.
      val data = scope.context.contentResolver.openInputStream(uri)?.use {
        it.readBytes()
      }?.toV8ArrayBuffer(scope)

      mapOf(
        "name" to documentFile.name,
        "lastModified" to documentFile.lastModified().toDouble(),
        "type" to documentFile.type,
        "data" to data)
    }
  }

  enum class Quantity(private val id: String) {
    SINGLE("single"), MULTIPLE("multiple");

    companion object {
      /**
       * Ids must match exactly, so "multiple" finds MULTIPLE while "Multiple" returns null.
       */
      fun find(id: String): Quantity? = values().firstOrNull { it.id == id }
    }
  }

}
