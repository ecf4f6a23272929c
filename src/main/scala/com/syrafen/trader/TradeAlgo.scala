package com.syrafen.trader

import java.util.{Map => JMap}
import scala.collection.JavaConversions._
import com.syrafen.tradesim.{ManagedAlgo, TradeRequest, TraderState}

/**
 * The algorithm that Client loads by name: plain mean reversion on the training data. Each security priced below
 * the mean of its history is bought 100 shares at a time, and each priced above it is sold, up to 100 of the shares
 * held.
 */
class TradeAlgo extends ManagedAlgo {

  private lazy val means: Map[String, Double] = getTrainingData.toMap.map { case (security, prices) =>
    security -> prices.map(_.doubleValue).sum / prices.size
  }

  def getName = "Mean reversion"

  def onMarketUpdate(state: TraderState): JMap[String, TradeRequest] =
    mapAsJavaMap(state.securities.toMap.map { case (security, price) =>
      val mean = means(security)
      val bidQuantity = if (price < mean) 100 else 0
      val askQuantity = if (price > mean) math.min(100, state.positions(security).intValue) else 0
      security -> new TradeRequest(bidQuantity, price, askQuantity, price)
    })
}
