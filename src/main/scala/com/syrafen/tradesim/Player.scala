/*
 * Runs a command-line trading client that connects over TCP with Netty to a server on localhost
 * port 8090, registers a username and password, and prints what the server reports. main builds a
 * client bootstrap whose pipeline holds one PlayerHandler, connects, then blocks until the channel
 * closes before releasing its thread pools. The handler sends the registration request once the
 * connection opens and routes each incoming message by its code. Closing the channel, on denial or
 * on an exception, is what lets main finish.
 */
package com.syrafen.tradesim

import org.jboss.netty.channel._
import org.jboss.netty.bootstrap._
import org.jboss.netty.channel.socket.nio._
import java.util.concurrent._
import java.net._
import com.syrafen.tradesim.Util._

object Main {
	/**
	 * The handler keeps the credentials only to send them in channelConnected, once per
	 * connection.
	 */
	class PlayerHandler(name: String, pass: String) extends SimpleChannelHandler {
		override def channelConnected(ctx: ChannelHandlerContext, e: ChannelStateEvent) {
			println("CONNECTION OPENED")
			e.getChannel.write(objectToMsg(new RegistrationRequest(name, pass)))
		}
		
		override def channelClosed(ctx: ChannelHandlerContext, e: ChannelStateEvent) {
			println("CHANNEL WAS CLOSED")
		}

		override def channelDisconnected(ctx: ChannelHandlerContext, e: ChannelStateEvent) {
			println("CHANNEL WAS DISCONNECTED")
		}

		override def messageReceived(ctx: ChannelHandlerContext, e: MessageEvent) {
			// Backticks make each case compare against these stored values instead of binding a
			// new name that would match anything.
			val registrationAcceptedCode = RegistrationAccepted.toString
			val registrationDeniedCode = RegistrationDenied.toString
			val tickStartCode = TickStart.toString
			msgToCode(e) match {
				case `registrationAcceptedCode` => handleRegistrationAccepted(e)
				case `registrationDeniedCode` => handleRegistrationDenied(e)
				case `tickStartCode` => handleTradingDayStart(e)
				case _ =>	//unknown message codes are ignored
			}
		}

		override def exceptionCaught(ctx: ChannelHandlerContext, e: ExceptionEvent) {
			e.getCause.printStackTrace
			// Closing here completes the close future main waits on, so any pipeline error ends
			// the program.
			e.getChannel.close
		}
		
		def handleRegistrationAccepted(e: MessageEvent) {
			val confirmationMsg = msgToObject[RegistrationAccepted](e)	//deserialize the message that was sent by the server
			println("Congratulations!\nYou have succesfully logged on to the Syrafen Trading Challenge as %s".format(confirmationMsg.playerId))
			println("Your initial account blanace is $%s".format(confirmationMsg.accountBalance.toInt))
			println("Your initial holdings in the following securities is as follows: ")
			confirmationMsg.playerPositions foreach { case (security, shares) =>
				println("%s shares in %s".format(shares, security))
			}
		}
		
		def handleRegistrationDenied(e: MessageEvent) {
			println("The Username you selected is already taken :(")
			// A denied name leaves nothing more to do, so closing the channel also ends main.
			e.getChannel.close
		}
		
		def handleTradingDayStart(e: MessageEvent) {
			val tickStart = msgToObject[TickStart](e)
			println("****************** NEW TICK ***********************")
			println("Your account blanace is $%s".format(tickStart.accountBalance.toInt))
			println("Your initial holdings in the following securities is as follows: ")
			tickStart.playerPositions foreach { case (security, shares) =>
				println("%s shares in %s".format(shares, security))
			}
			println("The current market prices are: ")
			tickStart.securityPrices foreach { case (security, price) =>
				println("%s : $%s".format(security, price))
			}
		}
	}

	def main(args: Array[String]) {
		// Both the username and the password are required; any extra arguments are ignored.
		if(args.length < 2) {
			println("You must provide a username followed by a password!")
			return
		}
		val name = args(0)
		val pass = args(1)
		val host = "localhost"
		val port = 8090
		
		val serverAddress = new InetSocketAddress(host, port)
		
		val bossExecutor = Executors.newCachedThreadPool
		val workerExecutor = Executors.newCachedThreadPool
		val factory = new NioClientSocketChannelFactory(bossExecutor, workerExecutor)
		
		val bootstrap = new ClientBootstrap(factory)
		bootstrap.setOption("tcpNoDelay", true)		//Makes messages fly across the line quicker
		bootstrap.setOption("keepAlive", true)		//Maintain a persistent connection
		bootstrap.setOption("remoteAddress", serverAddress)
		
		//Set the pipeline that will handle incoming events
		bootstrap.setPipelineFactory(new ChannelPipelineFactory {
			def getPipeline: ChannelPipeline = {
				// Each pipeline gets a fresh handler holding the same credentials.
				Channels.pipeline(new PlayerHandler(name, pass))
			}
		})
		
		//Try to make a connection to the server
		val connectionFuture = bootstrap.connect(serverAddress)
		connectionFuture.awaitUninterruptibly
		// A failed connect only prints its cause; main still goes on to wait for the channel's
		// close.
		if(connectionFuture.isSuccess == false) {
			connectionFuture.getCause.printStackTrace
		}
		
		//Wait until the connection is closed, then release resources
		connectionFuture.getChannel.getCloseFuture.awaitUninterruptibly
		// The pools are shut down only after the channel has closed, since Netty's I/O threads run
		// on them.
		bossExecutor.shutdown
		workerExecutor.shutdown
		factory.releaseExternalResources
	}
}
