/*
 * Checks that a TickStart survives encoding and decoding through a channel event, and that Util's
 * DateTime ordering sorts by time.
 */
package com.syrafen.tradesim

import org.jboss.netty.channel.{Channels, UpstreamMessageEvent}
import org.jboss.netty.channel.local.DefaultLocalClientChannelFactory
import org.joda.time.DateTime
import org.junit.Test
import org.junit.Assert._

class UtilTest {

  @Test def tickStartRoundTripsWithNonAsciiName() {
    val tick = TickStart("Zoë", "pw", 1234.5, Map("FOO" -> 10, "BAR" -> 0), Map("FOO" -> 25.25, "BAR" -> 52.5))
    // The event wraps the encoded message on an unconnected local channel, and the non-ASCII name
    // checks that the text encoding survives the trip.
    val event = new UpstreamMessageEvent(
      new DefaultLocalClientChannelFactory().newChannel(Channels.pipeline()), Util.objectToMsg(tick), null)
    assertEquals("TickStart", Util.msgToCode(event))
    assertEquals(tick, Util.msgToObject[TickStart](event))
  }

  @Test def dateTimeOrderingIsEarliestFirst() {
    // Sorting c, a, b must give ascending time: a, b, c.
    val (a, b, c) = (new DateTime(2020, 1, 1, 0, 0), new DateTime(2021, 6, 1, 0, 0), new DateTime(2022, 3, 1, 0, 0))
    assertEquals(List(a, b, c), List(c, a, b).sorted(Util.dateTimeOrdering))
  }
}
