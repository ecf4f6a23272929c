/*
 * Starts a trading client from the command line: it instantiates a ManagedAlgo subclass by
 * reflection, connects to a market server on the local machine over Netty 3 NIO, and blocks until
 * that connection closes before stopping its thread pools.
 */
package com.syrafen.tradesim

import java.net.InetSocketAddress
import java.util.concurrent.Executors
import org.jboss.netty.bootstrap.ClientBootstrap
import org.jboss.netty.channel.{ChannelPipeline, ChannelPipelineFactory, Channels}
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory

object Client {

  def main(args: Array[String]) {

    if(args.length < 2)
      println("You must provide a username followed by a password!")
    else {
      val name = args(0)
      val pass = args(1)
      // The class is looked up by name at run time; it must extend ManagedAlgo and have a public
      // no-argument constructor, or this line throws.
      val algo = Class.forName("com.syrafen.trader.TradeAlgo").newInstance.asInstanceOf[ManagedAlgo]

      println("Loaded algorithm [ %s ]. Connecting to market ... ".format(algo.getName))

      val host = "localhost"
      val port = 8090
      val serverAddress = new InetSocketAddress(host, port)

      val bossExecutor = Executors.newCachedThreadPool
      val workerExecutor = Executors.newCachedThreadPool
      val factory = new NioClientSocketChannelFactory(bossExecutor, workerExecutor)

      val bootstrap = new ClientBootstrap(factory)
      bootstrap.setOption("tcpNoDelay", true)
      bootstrap.setOption("keepAlive", true)
      bootstrap.setOption("remoteAddress", serverAddress)

      bootstrap.setPipelineFactory(new ChannelPipelineFactory {
        // Netty calls this for each new channel, so every connection gets its own PlayerHandler
        // holding the credentials and algorithm.
        def getPipeline(): ChannelPipeline = Channels.pipeline(new PlayerHandler(name, pass, algo))
      })

      val connectionFuture = bootstrap.connect(serverAddress)

      connectionFuture.awaitUninterruptibly
      if(!connectionFuture.isSuccess) connectionFuture.getCause.printStackTrace

      // Keeps the main thread blocked until the channel closes, so the executors are only shut
      // down afterwards.
      connectionFuture.getChannel.getCloseFuture.awaitUninterruptibly

      bossExecutor.shutdown
      workerExecutor.shutdown

      factory.releaseExternalResources
    }
  }
}
