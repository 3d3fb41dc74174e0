package com.eclipsesource.tabris.android

/**
 * What follows when a scope is closed.
 */
sealed class SubsequentAction {

  /**
   * Starts the app anew from the JS app at url.
   */
  class Launch(val url: String) : SubsequentAction()

}
