/*
 * Exercises the Crypto and CryptoKey native objects from JS: random values, digests, ECDH and HKDF
 * key generation, import, export and derivation, and AES-GCM encryption. The shared script has
 * helpers that turn byte lists and strings into ArrayBuffers and render buffers as hex. Its call
 * helper routes every async onSuccess or onError into res under a name and pushes that name, or
 * the name plus ' error', onto log. The run helper evaluates a script, polls until log holds the
 * expected count, then empties log and returns the names sorted, since callbacks may finish in any
 * order.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.crypto

import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.eval
import com.eclipsesource.tabris.android.idle
import com.eclipsesource.tabris.android.unknownProperties
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CryptoTest {

  /**
   * seq(from, n, step) yields n numbers starting at from, with step defaulting to 1, so seq(11,
   * 22, 0) is 22 copies of 11. thrown returns the message of what fn throws, or 'none'. key
   * creates a CryptoKey and makes it the target of the call.
   */
  private val app = """
    var log = [], res = {}, nb = tabris.nativeBridge, crypto = tabris.create('tabris.Crypto');
    function seq(from, n, step) { var a = []; for (var i = 0; i < n; i++) a.push(from + i * (step === undefined ? 1 : step)); return a; }
    function buf(list) { return new Uint8Array(list).buffer; }
    function text(s) { return buf(s.split('').map(function(c) { return c.charCodeAt(0); })); }
    function hex(b) { return Array.prototype.map.call(new Uint8Array(b), function(x) { return (x < 16 ? '0' : '') + x.toString(16); }).join(''); }
    function call(id, method, props, name) {
      props.onSuccess = function(r) { res[name] = r; log.push(name); };
      props.onError = function(e) { res[name] = e; log.push(name + ' error'); };
      nb.call(id, method, props);
    }
    function key(method, props, name) { var id = tabris.create('tabris.CryptoKey'); call(id, method, props, name); return id; }
    function exp(format, id, name) { call(crypto, 'subtleExportKey', {format: format, key: id}, name); }
    function thrown(fn) { try { fn(); return 'none'; } catch (e) { return String(e.message); } }
    var ec = {name: 'ECDH', namedCurve: 'P-256'};
  """

  // Runs the script and waits for the given number of callbacks, which it returns sorted.
  private fun TabrisActivity.run(script: String, callbacks: Int): String {
    eval(script)
    // Up to 250 rounds of a 20 ms sleep and an idle, about five seconds in all. If callbacks are
    // still missing after that, the returned list comes up short.
    for (i in 1..250) if ((eval("log.length") as Number).toInt() < callbacks) Thread.sleep(20).also { idle() }
    // splice(0) empties log, so the next run counts its callbacks from zero.
    return eval("JSON.stringify(log.splice(0).sort())") as String
  }

  /**
   * Results are stringified so that numbers, booleans and strings all compare as text.
   */
  private fun TabrisActivity.js(script: String) = eval(script).toString()

  @Test
  fun givesRandomValuesAndDigestsOfKnownVectors() {
    val activity = TestApp.start(app)
    // getRandomValues returns an Int8Array of byteLength synchronously, and two 16-byte draws must
    // differ.
    assertEquals("Int8Array 16 true", activity.js("var r = nb.call(crypto, 'getRandomValues', {byteLength: 16});" +
      "r.constructor.name + ' ' + r.length + ' ' + (hex(r.buffer) != hex(nb.call(crypto, 'getRandomValues', {byteLength: 16}).buffer))"))
    // Expected hex digests of 'abc' for SHA-1, 256, 384 and 512, which are 40, 64, 96 and 128 hex
    // digits long.
    assertEquals(
      "a9993e364706816aba3e25717850c26c9cd0d89d," +
        "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad," +
        "cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7," +
        "ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f",
      activity.js("['SHA-1', 'SHA-256', 'SHA-384', 'SHA-512'].map(function(n) {" +
        "return hex(nb.call(crypto, 'subtleDigestSync', {algorithm: n, data: text('abc')})); }).join()")
    )
    // The async digest goes through onSuccess and must equal the SHA-1 value from the sync call.
    assertEquals("""["digest"]""", activity.run("call(crypto, 'subtleDigest', {algorithm: 'SHA-1', data: text('abc')}, 'digest')", 1))
    assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", activity.js("hex(res.digest)"))
  }

  @Test
  fun refusesUnknownDigestAlgorithm() {
    val activity = TestApp.start(app)
    val message = "Hash algorithm 'MD5' is not supported"
    // The sync call throws this message, and the async call hands the same text to onError.
    assertEquals(message, activity.js("thrown(function() { nb.call(crypto, 'subtleDigestSync', {algorithm: 'MD5', data: text('abc')}); })"))
    assertEquals("""["digest error"]""", activity.run("call(crypto, 'subtleDigest', {algorithm: 'MD5', data: text('abc')}, 'digest')", 1))
    assertEquals(message, activity.js("res.digest"))
  }

  @Test
  fun importsGeneratesAndDerivesKeys() {
    val activity = TestApp.start(app)
    // Both pairs are extractable ECDH keys on P-256, so their halves can be exported below.
    val pair = "{algorithm: ec, extractable: true, keyUsages: []}"
    assertEquals("""["a","b"]""", activity.run("var a = key('generate', $pair, 'a'), b = key('generate', $pair, 'b')", 2))
    // The public and private halves are separate CryptoKey objects, created with the generated
    // pair as parent and a type.
    val child = "function child(parent, type) { return tabris.create('tabris.CryptoKey', {parent: parent, type: type}); }" +
      "var aPub = child(a, 'public'), aPriv = child(a, 'private'), bPub = child(b, 'public'), bPriv = child(b, 'private');"
    assertEquals("""["pkcs8","spki"]""", activity.run("$child exp('spki', aPub, 'spki'); exp('pkcs8', aPriv, 'pkcs8')", 2))
    // Only the first 27 bytes (54 hex digits) of the SPKI export are compared, because the key
    // material after them differs on each run.
    assertEquals("3059301306072a8648ce3d020106082a8648ce3d03010703420004", activity.js("hex(res.spki).substring(0, 54)"))
    assertEquals(listOf<String>(), unknownProperties())
    val import = "function imp(format, alg, data, name) { return key('import', {format: format, algorithm: alg, keyData: data, extractable: true, keyUsages: []}, name); }" +
      "var pub = imp('spki', ec, res.spki, 'pub'), priv = imp('pkcs8', ec, res.pkcs8, 'priv'), ikm = imp('raw', 'HKDF', buf(seq(11, 22, 0)), 'ikm');"
    assertEquals("""["ikm","priv","pub"]""", activity.run(import, 3))
    val again = "var first = hex(res.spki) + hex(res.pkcs8); exp('spki', pub, 'spki'); exp('pkcs8', priv, 'pkcs8')"
    assertEquals("""["pkcs8","spki"]""", activity.run(again, 2))
    // Re-exporting the imported keys must reproduce the earlier exports byte for byte.
    assertEquals("true", activity.js("first == hex(res.spki) + hex(res.pkcs8)"))
    // ka pairs b's public key with the imported private key of a, and kb pairs a's imported public
    // key with b's private key, so both ECDH sides should agree. kh is HKDF-SHA-256 over ikm, with
    // salt bytes 0 to 12 and info bytes 240 to 249.
    val derive = "function derive(alg, base, name) { return key('derive', {algorithm: alg, derivedKeyAlgorithm: {name: 'AES-GCM', length: 256}," +
      " extractable: true, keyUsages: ['encrypt'], baseKey: base}, name); }" +
      "var ka = derive({name: 'ECDH', public: bPub}, priv, 'ka'), kb = derive({name: 'ECDH', public: pub}, bPriv, 'kb')," +
      " kh = derive({name: 'HKDF', hash: 'SHA-256', salt: buf(seq(0, 13)), info: buf(seq(240, 10))}, ikm, 'kh');"
    assertEquals("""["ka","kb","kh"]""", activity.run(derive, 3))
    assertEquals("""["ra","rb","rh"]""", activity.run("exp('raw', ka, 'ra'); exp('raw', kb, 'rb'); exp('raw', kh, 'rh')", 3))
    // A 256-bit AES key exports as 32 bytes (64 hex digits), and both ECDH sides must give the
    // same key.
    assertEquals("64 true", activity.js("hex(res.ra).length + ' ' + (hex(res.ra) == hex(res.rb))"))
    // HKDF has fixed inputs here, so its output is compared with a fixed value.
    assertEquals("3cb25f25faacd57a90434f64d0362f2a2d2d0a90cf1a5a4c5db02d56ecc4c5bf", activity.js("hex(res.rh)"))
  }

  @Test
  fun refusesUnsupportedCurvesFormatsAndAlgorithms() {
    val activity = TestApp.start(app)
    // Each of these refusals is thrown synchronously, so thrown catches all three and their
    // messages are joined with '|'.
    assertEquals(
      "Can not generate key(s) for named curve 'P-192'|Key format 'jwk' is not support in key import|" +
        "Key gen parameters for algorithm RSA-OAEP are not supported",
      activity.js("[function() { key('generate', {algorithm: {name: 'ECDH', namedCurve: 'P-192'}, extractable: true, keyUsages: []}); }," +
        "function() { key('import', {format: 'jwk', algorithm: ec, keyData: buf([]), extractable: true, keyUsages: []}); }," +
        "function() { key('generate', {algorithm: {name: 'RSA-OAEP'}, extractable: true, keyUsages: []}); }].map(thrown).join('|')")
    )
    // AES-GCM generation is not refused when called; it reports the failure through onError
    // instead.
    assertEquals("""["aes error"]""", activity.run("key('generate', {algorithm: {name: 'AES-GCM', length: 256}, extractable: true, keyUsages: []}, 'aes')", 1))
  }

  @Test
  fun encryptsDecryptsAndExportsWithAesGcm() {
    val activity = TestApp.start(app)
    // Only the key built from bytes 0 to 15 is extractable, which the final exports check.
    val keys = "function aes(from, name) { return key('import', {format: 'raw', algorithm: {name: 'AES-GCM'}, keyData: buf(seq(from, 16))," +
      " extractable: from == 0, keyUsages: ['encrypt', 'decrypt']}, name); } var k = aes(0, 'k'), other = aes(1, 'other');"
    assertEquals("""["k","other"]""", activity.run(keys, 2))
    val gcm = "var gcm = {name: 'AES-GCM', iv: buf(seq(0, 12)), tagLength: 128};"
    assertEquals("""["enc"]""", activity.run("$gcm call(crypto, 'subtleEncrypt', {algorithm: gcm, key: k, data: text('hello')}, 'enc')", 1))
    // 'hello' is 5 bytes, plus the 16-byte tag from tagLength 128, giving 21 bytes or 42 hex
    // digits.
    assertEquals(42, activity.js("hex(res.enc)").length)
    // The tampered copy flips the lowest bit of the first ciphertext byte.
    val decrypt = "function dec(key, data, name) { call(crypto, 'subtleDecrypt', {algorithm: gcm, key: key, data: data}, name); }" +
      "var tampered = new Uint8Array(res.enc.slice(0)); tampered[0] ^= 1;" +
      "dec(k, res.enc, 'dec'); dec(other, res.enc, 'wrongKey'); dec(k, tampered.buffer, 'tampered');"
    // The wrong key and the flipped byte both make decryption fail, so they end in onError, while
    // the correct key succeeds.
    assertEquals("""["dec","tampered error","wrongKey error"]""", activity.run(decrypt, 3))
    assertEquals(activity.js("hex(text('hello'))"), activity.js("hex(res.dec)"))
    // other was imported with extractable false, so its raw export goes to onError.
    assertEquals("""["raw","raw2 error"]""", activity.run("exp('raw', k, 'raw'); exp('raw', other, 'raw2')", 2))
    // The extractable key exports exactly the 16 bytes, 0 to 15, that it was imported from.
    assertEquals("000102030405060708090a0b0c0d0e0f", activity.js("hex(res.raw)"))
  }

}
