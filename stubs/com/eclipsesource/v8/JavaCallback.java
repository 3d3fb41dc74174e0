// Stand-in for the JS engine binding, backed by Mozilla Rhino: a Java method callable from JS.
package com.eclipsesource.v8;

public interface JavaCallback {
  Object invoke(V8Object receiver, V8Array parameters);
}
