// Stand-in for the JS engine binding, backed by Mozilla Rhino: a JS runtime, i.e. a Rhino context
// (entered on the creating thread, ES6, interpreted so it runs on Android class loaders) and its global scope.
package com.eclipsesource.v8;

import com.eclipsesource.v8.utils.V8ObjectUtils;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.typedarrays.NativeArrayBuffer;
import org.mozilla.javascript.typedarrays.NativeTypedArrayView;

public class V8 extends V8Object {
  private static final ContextFactory FACTORY = new ContextFactory() {
    @Override
    protected Context makeContext() {
      Context cx = super.makeContext();
      cx.setLanguageVersion(Context.VERSION_ES6);
      cx.setInterpretedMode(true);
      return cx;
    }
  };

  private final Thread thread = Thread.currentThread();
  final ScriptableObject scope;
  final V8Object undefined;
  private SignatureProvider signatureProvider;
  private final java.util.List<ReferenceHandler> referenceHandlers = new java.util.ArrayList<>();

  private V8(String globalAlias) {
    super(null, null);
    v8 = this;
    js = scope = FACTORY.enterContext().initStandardObjects();
    undefined = new V8Object(this, null);
    if (globalAlias != null) scope.put(globalAlias, scope, scope);
  }

  public static V8 createV8Runtime(String globalAlias) {
    return new V8(globalAlias);
  }

  public void addReferenceHandler(ReferenceHandler handler) {
    referenceHandlers.add(handler);
  }

  public void removeReferenceHandler(ReferenceHandler handler) {
    referenceHandlers.remove(handler);
  }

  void notifyReferenceHandlers(V8Value value, boolean created) {
    for (ReferenceHandler handler : referenceHandlers.toArray(new ReferenceHandler[0])) {
      if (created) handler.v8HandleCreated(value);
      else handler.v8HandleDisposed(value);
    }
  }

  /**
   * Fixed here, while J2V8 asks its native library for the build number.
   */
  public static long getBuildID() {
    return 2;
  }

  public void setSignatureProvider(SignatureProvider provider) {
    signatureProvider = provider;
  }

  /** Runs the script without a signature check; JS errors surface as RhinoExceptions. */
  public Object executeScript(String script, String scriptName) {
    Scriptable global = js();
    return wrap(run(cx -> cx.evaluateString(global, script, scriptName, 1, null)));
  }

  /**
   * Runs the script loaded from path once the signature provider's bytes for path equal the SHA-256
   * digest of the script's UTF-8 text; else the script is refused with a SecurityException.
   */
  public Object executeSignedScript(String script, String path) {
    byte[] signature;
    byte[] digest;
    try {
      if (signatureProvider == null) throw new IllegalStateException("no signature provider");
      signature = signatureProvider.getSignature(path);
      digest = MessageDigest.getInstance("SHA-256").digest(script.getBytes(StandardCharsets.UTF_8));
    } catch (Exception e) {
      throw new SecurityException("Script " + path + " refused: " + e.getMessage(), e);
    }
    if (!MessageDigest.isEqual(signature, digest)) {
      throw new SecurityException("Script " + path + " refused: signature does not match");
    }
    return executeScript(script, path);
  }

  /**
   * reportMemoryLeaks is ignored here; in J2V8, passing true makes release throw when handles are
   * still open.
   */
  public void release(boolean reportMemoryLeaks) {
    if (released) return;
    released = true;
    if (Thread.currentThread() == thread) Context.exit();
  }

  // Uses the thread's context, or a temporary one on threads that entered none.
  <T> T run(ContextAction<T> action) {
    // Any thread may call in, unlike J2V8, which throws an Error on threads that do not hold the
    // runtime's locker.
    return FACTORY.call(action);
  }

  Function function(String name, JavaCallback callback) {
    return run(cx -> new LambdaFunction(scope, name, 0, (cx2, s, self, args) -> {
      try {
        return toJs(callback.invoke(new V8Object(this, self), new V8Array(this, cx2.newArray(scope, args.clone()))));
      } catch (RhinoException e) {
        throw e;
      } catch (Exception e) {
        RhinoException error = ScriptRuntime.constructError("Error", String.valueOf(e.getMessage()));
        error.initCause(e);
        throw error;
      }
    }));
  }

  /** JS value to Java: String, Integer (integral numbers in int range), Double, Boolean, null, handles, undefined. */
  Object wrap(Object value) {
    if (value == null) return null;
    if (Undefined.isUndefined(value)) return undefined;
    if (value instanceof CharSequence) return value.toString();
    if (value instanceof Number) {
      double d = ((Number) value).doubleValue();
      return d == (int) d ? (Object) (int) d : (Object) d;
    }
    if (value instanceof NativeArrayBuffer) return new V8ArrayBuffer(this, (NativeArrayBuffer) value);
    if (value instanceof NativeTypedArrayView) return new V8TypedArray(this, (Scriptable) value);
    if (value instanceof Function) return new V8Function(this, (Scriptable) value);
    if (value instanceof NativeArray) return new V8Array(this, (Scriptable) value);
    if (value instanceof Scriptable) return new V8Object(this, (Scriptable) value);
    return value;
  }

  /** Java value to JS; maps, iterables and arrays go through V8ObjectUtils.getV8Result. */
  Object toJs(Object value) {
    if (value == null || value instanceof String || value instanceof Boolean) return value;
    if (value instanceof V8Value) return ((V8Value) value).js == null ? Undefined.instance : ((V8Value) value).js;
    if (value instanceof Integer || value instanceof Double) return value;
    if (value instanceof Number) return ((Number) value).doubleValue();
    if (value instanceof Character) return value.toString();
    return toJs(V8ObjectUtils.getV8Result(this, value));
  }
}
