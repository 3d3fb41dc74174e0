// Stand-in for the JS engine binding, backed by Mozilla Rhino: a Java method callable from JS that returns undefined.
package com.eclipsesource.v8;

public interface JavaVoidCallback {
  void invoke(V8Object receiver, V8Array parameters);
}
