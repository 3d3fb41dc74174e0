// Stand-in for the JS engine binding, backed by Mozilla Rhino: supplies the signature of a script run by path.
package com.eclipsesource.v8;

public interface SignatureProvider {
  byte[] getSignature(String path);
}
