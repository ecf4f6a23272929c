/*
 * Defines the serializable messages of a trading simulation: registration requests, their
 * acceptance or denial, tick starts with security prices, and order requests holding a bid and an
 * ask per key. Every message carries player credentials and a code; accepted registrations and
 * tick starts also report the balance and positions.
 */
package com.syrafen.tradesim

sealed trait TradeSimMessage extends Serializable {
  val msgCode: String
  val playerId: String
  val password: String
}

sealed trait AccountInfo {
  val accountBalance: Double
  val playerPositions: Map[String, Int]
}

case class Order(playerId: String, quantity: Int, price: Double)

case class BidAsk(bid: Order, ask: Order)

case class RegistrationRequest(playerId: String, password: String) extends TradeSimMessage {
  /**
   * The code comes from the companion object's toString, which for a case class is its simple
   * name, here "RegistrationRequest".
   */
  val msgCode = RegistrationRequest.toString
}

case class RegistrationAccepted(playerId: String, password: String, accountBalance: Double,
                                playerPositions: Map[String, Int]) extends TradeSimMessage with AccountInfo {
  val msgCode = RegistrationAccepted.toString
}

case class RegistrationDenied(playerId: String, password: String) extends TradeSimMessage {
  val msgCode = RegistrationDenied.toString
}

case class TickStart(playerId: String, password: String, accountBalance: Double, playerPositions: Map[String, Int],
                     securityPrices: Map[String, Double]) extends TradeSimMessage with AccountInfo {
  val msgCode = TickStart.toString
}

case class OrderRequest(playerId: String, password: String, market: Map[String, BidAsk]) extends TradeSimMessage {
  val msgCode = OrderRequest.toString
}
