/*
 * Exposes the WebSocket's bufferedAmount to JS through a getter lambda.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.websocket

import com.eclipsesource.tabris.android.AnyProperty

object BufferedAmountProperty : AnyProperty<WebSocket>("bufferedAmount", { bufferedAmount })
