/*
 * Checks TradeAlgo's orders at prices set far from the training means, so each security's side of
 * its mean is fixed without using the data's values.
 */
package com.syrafen.trader

import scala.collection.JavaConversions._
import com.syrafen.tradesim.TraderState
import org.junit.Test
import org.junit.Assert._

class TradeAlgoTest {

  @Test def bidsBelowTheMeanAndAsksAboveItNoMoreThanHeld() {
    // FOO sits far below its mean, so it bids 100 at 0.01 and asks 0; BAR sits far above, so it
    // asks min(100, 30) = 30 at 1e9 and bids 0.
    val state = new TraderState(1000.0,
      Map("FOO" -> (30: java.lang.Integer), "BAR" -> (30: java.lang.Integer)),
      Map("FOO" -> (0.01: java.lang.Double), "BAR" -> (1e9: java.lang.Double)))
    val orders = new TradeAlgo().onMarketUpdate(state)
    assertEquals((100, 0.01, 0), (orders("FOO").bidQuantity, orders("FOO").bidPrice, orders("FOO").askQuantity))
    assertEquals((0, 30, 1e9), (orders("BAR").bidQuantity, orders("BAR").askQuantity, orders("BAR").askPrice))
  }
}
