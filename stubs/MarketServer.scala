// A stand-in for the game's market server, not the real one: it registers players, sends them the rows of data.xls as ticks and prints the orders that come back. No order matching, no balances.
package com.syrafen.tradesim.stubs

import java.net.InetSocketAddress
import java.util.concurrent.{ConcurrentHashMap, ConcurrentLinkedQueue, Executors, TimeUnit}
import org.jboss.netty.bootstrap.ServerBootstrap
import org.jboss.netty.channel._
import org.jboss.netty.channel.group.DefaultChannelGroup
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory
import com.syrafen.tradesim._

/**
 * Listens on localhost:8090. Each accepted player gets a TickStart every intervalMs, with row k of
 * PlayerData.historicalData as the prices of tick k, and is disconnected one interval after the last tick.
 */
class MarketServer(ticks: Int = PlayerData.historicalData.values.map(_.size).min, intervalMs: Long = 1000) {
  private val registered = ConcurrentHashMap.newKeySet[String]
  /** Every OrderRequest received, in order of arrival. */
  val orders = new ConcurrentLinkedQueue[OrderRequest]

  private val channels = new DefaultChannelGroup
  private val timer = Executors.newSingleThreadScheduledExecutor
  private val factory = new NioServerSocketChannelFactory(Executors.newCachedThreadPool, Executors.newCachedThreadPool)
  private val bootstrap = new ServerBootstrap(factory)
  bootstrap.setPipelineFactory(new ChannelPipelineFactory {
    def getPipeline(): ChannelPipeline = Channels.pipeline(new MarketHandler)
  })
  channels.add(bootstrap.bind(new InetSocketAddress("localhost", 8090)))

  def stop() {
    channels.close.awaitUninterruptibly
    timer.shutdownNow
    factory.releaseExternalResources
  }

  private class MarketHandler extends SimpleChannelHandler {
    override def channelOpen(ctx: ChannelHandlerContext, e: ChannelStateEvent) {
      channels.add(e.getChannel)
    }

    override def messageReceived(ctx: ChannelHandlerContext, e: MessageEvent) {
      val registrationRequestCode = RegistrationRequest.toString
      val orderRequestCode = OrderRequest.toString
      Util.msgToCode(e) match {
        case `registrationRequestCode` =>
          val request = Util.msgToObject[RegistrationRequest](e)
          if (registered.add(request.playerId)) {
            e.getChannel.write(Util.objectToMsg(RegistrationAccepted(request.playerId, request.password,
              PlayerData.startingBalance, PlayerData.startingPositions)))
            sendTick(e.getChannel, request, 0)
          }
          else e.getChannel.write(Util.objectToMsg(RegistrationDenied(request.playerId, request.password)))
        case `orderRequestCode` =>
          val request = Util.msgToObject[OrderRequest](e)
          orders.add(request)
          request.market.foreach { case (security, BidAsk(bid, ask)) =>
            println("%s %s: bid %s @ %s, ask %s @ %s".format(request.playerId, security, bid.quantity, bid.price,
              ask.quantity, ask.price))
          }
        case _ =>
      }
    }

    override def exceptionCaught(ctx: ChannelHandlerContext, e: ExceptionEvent) {
      e.getCause.printStackTrace
      e.getChannel.close
    }
  }

  private def sendTick(channel: Channel, player: RegistrationRequest, k: Int) {
    timer.schedule(new Runnable {
      def run() {
        if (k == ticks) channel.close
        else if (channel.isConnected) {
          val prices = PlayerData.historicalData.map { case (security, history) => security -> history(k) }
          channel.write(Util.objectToMsg(TickStart(player.playerId, player.password, PlayerData.startingBalance,
            PlayerData.startingPositions, prices)))
          sendTick(channel, player, k + 1)
        }
      }
    }, intervalMs, TimeUnit.MILLISECONDS)
  }
}

/** Arguments, both optional: the number of ticks, and the interval between them in ms. */
object MarketServer {
  def main(args: Array[String]) {
    args match {
      case Array(ticks, interval, _*) => new MarketServer(ticks.toInt, interval.toLong)
      case Array(ticks) => new MarketServer(ticks.toInt)
      case _ => new MarketServer
    }
    println("Market stand-in listening on localhost:8090")
  }
}
