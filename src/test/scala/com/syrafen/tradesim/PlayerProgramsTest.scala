/*
 * Runs Client and Main end to end against a local MarketServer, checking the orders sent on each
 * tick, the logon output, the refusal of a taken name and the usage message. A test that starts a
 * server stores it, so the @After hook can stop it and free port 8090 for the next test.
 */
package com.syrafen.tradesim

import java.io.ByteArrayOutputStream
import scala.collection.JavaConversions._
import com.syrafen.tradesim.stubs.MarketServer
import org.junit.{After, Test}
import org.junit.Assert._

class PlayerProgramsTest {
  private val usage = "You must provide a username followed by a password!"
  private var server: MarketServer = null

  @After def stopServer() {
    if (server != null) server.stop()
  }

  /**
   * Returns what run prints through Scala's Console while it runs, decoded as UTF-8.
   */
  private def output(run: => Unit): String = {
    val out = new ByteArrayOutputStream
    Console.withOut(out)(run)
    out.toString("UTF-8")
  }

  @Test(timeout = 20000) def clientSendsTradeAlgoOrdersEveryTick() {
    server = new MarketServer(3, 200)
    Client.main(Array("alice", "pw"))
    val means = PlayerData.historicalData.mapValues(prices => prices.sum / prices.size)
    assertEquals(3, server.orders.size)
    for ((request, k) <- server.orders.toList.zipWithIndex) {
      assertEquals("alice", request.playerId)
      assertEquals(PlayerData.securities.toSet, request.market.keySet)
      // Tick k carries row k of each history, and both sides are priced at it: the bid gets 100
      // below the mean, the ask 100 above it, and both are 0 at the mean.
      for ((security, BidAsk(bid, ask)) <- request.market) {
        val price = PlayerData.historicalData(security)(k)
        assertEquals(List(price, price), List(bid.price, ask.price))
        assertEquals((if (price < means(security)) 100 else 0, if (price > means(security)) 100 else 0),
          (bid.quantity, ask.quantity))
      }
    }
  }

  @Test(timeout = 20000) def mainLogsOnAndPrintsTickPrices() {
    server = new MarketServer(2, 100)
    val printed = output(Main.main(Array("bob", "pw")))
    assertTrue(printed.contains("logged on to the Syrafen Trading Challenge as bob"))
    assertTrue(printed.contains("FOO : $" + PlayerData.historicalData("FOO").head))
  }

  /**
   * The server keeps every registered name, so once the first run takes this name, both later runs
   * get a denial.
   */
  @Test(timeout = 20000) def takenNameIsRefused() {
    server = new MarketServer(2, 50)
    Main.main(Array("carol", "pw"))
    assertTrue(output(Client.main(Array("carol", "pw"))).contains("The Username you selected is already taken :("))
    assertTrue(output(Main.main(Array("carol", "pw"))).contains("The Username you selected is already taken :("))
  }

  /**
   * No server is started here, so only the argument check can produce this output.
   */
  @Test def fewerThanTwoArgumentsPrintsUsage() {
    assertEquals(usage, output(Client.main(Array("alice"))).trim)
    assertEquals(usage, output(Main.main(Array())).trim)
  }
}
