/*
 * Defines the contract a trading algorithm implements, using Java collection types in its
 * signatures, along with plain holders for a trader's state and per-security bid/ask requests.
 */
package com.syrafen.tradesim

import java.util.{List=>JList, Map=>JMap}
import scala.collection.JavaConversions._

class TradeRequest(
    val bidQuantity : Int,
    val bidPrice : Double,
    val askQuantity : Int,
    val askPrice : Double
)

class TraderState(
    val balance : java.lang.Double,
    val positions : JMap[String, java.lang.Integer],
    val securities : JMap[String, java.lang.Double]
)

abstract class ManagedAlgo {
  def getName : String
  def onMarketUpdate(state : TraderState) : JMap[String, TradeRequest]
  def getTrainingData : JMap[String, JList[java.lang.Double]] =
    // Builds Java lists inside a Java map, keyed by security, from the already boxed historical
    // series.
    mapAsJavaMap(PlayerData.historicalDataJava mapValues { list => seqAsJavaList(list) })
}
