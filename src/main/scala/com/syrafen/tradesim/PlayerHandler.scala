/*
 * Client-side Netty handler for one player. On connect it sends a registration request built from
 * the constructor's name and pass. It then dispatches each incoming message by its code. An
 * accepted registration prints the account details, and a denial closes the channel. Each tick
 * start prints balances and prices, wraps them in a TraderState for the ManagedAlgo, and writes
 * back one order request built from the algo's per-symbol trade requests. Codes it does not
 * recognize are ignored.
 */
package com.syrafen.tradesim

import org.jboss.netty.channel._
import collection.JavaConversions._

/**
 * Handler for incoming messages for a Player Client.
 *
 * @param name The user name of the player.
 * @param pass The password of the player.
 * @param algo The ManagedAlgo to delegate onMarketUpdate messages to.
 */
private[tradesim] class PlayerHandler(name: String, pass: String, algo: ManagedAlgo) extends SimpleChannelHandler {

  override def channelConnected(ctx: ChannelHandlerContext, e: ChannelStateEvent) {
    println("CONNECTION OPENED")
    // Registration is sent as soon as the connection opens, before any server message arrives.
    e.getChannel.write(Util.objectToMsg(new RegistrationRequest(name, pass)))
  }

  override def channelClosed(ctx: ChannelHandlerContext, e: ChannelStateEvent) {
    println("CHANNEL WAS CLOSED")
  }

  override def channelDisconnected(ctx: ChannelHandlerContext, e: ChannelStateEvent) {
    println("CHANNEL WAS DISCONNECTED")
  }

  override def messageReceived(ctx: ChannelHandlerContext, e: MessageEvent) {
    // Each code is the toString of a message companion. The backquotes in the cases below make
    // each pattern compare against these values instead of binding new names.
    val registrationAcceptedCode = RegistrationAccepted.toString
    val registrationDeniedCode = RegistrationDenied.toString
    val tickStartCode = TickStart.toString

    Util.msgToCode(e) match {
      case `registrationAcceptedCode` => handleRegistrationAccepted(e)
      case `registrationDeniedCode`   => handleRegistrationDenied(e)
      case `tickStartCode`            => handleTradingDayStart(e)
      // Any other code is dropped without reply or logging.
      case _ =>
    }
  }

  override def exceptionCaught(ctx: ChannelHandlerContext, e: ExceptionEvent) {
    e.getCause.printStackTrace
    // Any exception ends the session after its stack trace is printed.
    e.getChannel.close
  }

  def handleRegistrationAccepted(e: MessageEvent) {
    val confirmationMsg = Util.msgToObject[RegistrationAccepted](e)
    println("Congratulations!\nYou have succesfully logged on to the Syrafen Trading Challenge as %s".format(confirmationMsg.playerId))
    // toInt truncates rather than rounds, so a balance of 1234.99 prints as $1234.
    println("Your initial account blanace is $%s".format(confirmationMsg.accountBalance.toInt))
    println("Your initial holdings in the following securities is as follows: ")
    confirmationMsg.playerPositions.foreach { case (sym, qty) =>
      println("%s shares in %s".format(qty, sym))
    }
  }

  def handleRegistrationDenied(e: MessageEvent) {
    println("The Username you selected is already taken :(")
    // After the denial message is printed the connection is closed, so this handler receives no
    // ticks.
    e.getChannel.close
  }

  def handleTradingDayStart(e: MessageEvent) {
    val tickStart = Util.msgToObject[TickStart](e)

    println("****************** NEW TICK ***********************")
    println("Your account blanace is $%s".format(tickStart.accountBalance.toInt))
    println("Your initial holdings in the following securities is as follows: ")
    tickStart.playerPositions.foreach { case (sym, qty) =>
      println("%s shares in %s".format(qty, sym))
    }

    println("The current market prices are: ")
    tickStart.securityPrices.foreach { case (sym, price) =>
      println("%s : $%s".format(sym, price))
    }

    // Each value is boxed to java.lang.Integer or java.lang.Double so that the Scala maps can be
    // exposed as java.util.Map for TraderState.
    val positions = mapAsJavaMap(tickStart.playerPositions.mapValues(i => i.asInstanceOf[java.lang.Integer]))
    val securities = mapAsJavaMap(tickStart.securityPrices.mapValues(d => d.asInstanceOf[java.lang.Double]))

    val tick = new TraderState(tickStart.accountBalance, positions, securities)

    // toMap keys the algo's result by symbol. If the same symbol appears twice, the later request
    // wins.
    val market: Map[String, TradeRequest] = algo.onMarketUpdate(tick).toMap

    println("Sending orders: ")
    market.foreach { case (sym, tradeReq) =>
      println("%s : bid -> %s shares of $%s, ask -> %s shares of $%s".format(sym, tradeReq.bidQuantity, tradeReq.bidPrice, tradeReq.askQuantity, tradeReq.askPrice))
    }

    // The order carries the player id and password from the tick message, not the constructor's
    // name and pass. Each symbol yields one bid and one ask, both owned by that player id.
    e.getChannel.write(Util.objectToMsg(
      new OrderRequest(tickStart.playerId, tickStart.password, market.mapValues { tradeReq =>
        new BidAsk(new Order(tickStart.playerId, tradeReq.bidQuantity, tradeReq.bidPrice), new Order(tickStart.playerId, tradeReq.askQuantity, tradeReq.askPrice))})
    ))
  }
}
