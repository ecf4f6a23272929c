/*
 * Converts between Netty channel buffers, UTF-8 strings and Jerkson JSON objects in both
 * directions, and supplies an implicit earliest-first ordering for Joda DateTime values.
 */
package com.syrafen.tradesim

import org.jboss.netty.channel.MessageEvent
import org.jboss.netty.buffer.{ChannelBuffers, ChannelBuffer}
import org.jboss.netty.util.CharsetUtil
import com.codahale.jerkson.Json._
import org.joda.time.DateTime

object Util {
  /**
   * Reads a copy so the event's own buffer keeps its reader index.
   */
  def msgToString(e: MessageEvent): String = msgToString(e.getMessage.asInstanceOf[ChannelBuffer].copy)

  /**
   * Parses the message's UTF-8 text as JSON into T, using the implicit Manifest to give parse the
   * runtime type of T.
   */
  def msgToObject[T](e: MessageEvent)(implicit m : Manifest[T]): T = parse[T](msgToString(e))

  /**
   * Parses the message JSON as a Code and returns its msgCode string.
   */
  def msgToCode(e: MessageEvent) = msgToObject[Code](e).msgCode

  private def msgToString(buf: ChannelBuffer): String = buf.toString(CharsetUtil.UTF_8)

  def stringToMsg(output: String): ChannelBuffer = ChannelBuffers.copiedBuffer(output, CharsetUtil.UTF_8)

  def objectToMsg[T](obj: T)(implicit m : Manifest[T]): ChannelBuffer = stringToMsg(generate(obj))

  /**
   * Orders DateTime values earliest first.
   */
  implicit def dateTimeOrdering: Ordering[DateTime] = Ordering.fromLessThan(_ isBefore _)
}

case class Code(msgCode: String)
