// Stand-in for the JS engine binding, backed by Mozilla Rhino: thrown by typed getters for undefined or mistyped values.
package com.eclipsesource.v8;

public class V8ResultUndefined extends RuntimeException {
  public V8ResultUndefined() {
    super("Result is undefined or not of the requested type");
  }
}
