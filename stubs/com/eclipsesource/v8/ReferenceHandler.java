// Stand-in for the JS engine binding, backed by Mozilla Rhino: told of each handle the runtime
// creates and of each handle closed.
package com.eclipsesource.v8;

public interface ReferenceHandler {
  void v8HandleCreated(V8Value value);

  void v8HandleDisposed(V8Value value);
}
