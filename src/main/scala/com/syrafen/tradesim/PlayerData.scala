/*
 * Holds the simulation's shared data: price series read once from a bundled spreadsheet in Scala
 * and Java-boxed forms, plus fixed starting values and fee.
 */
package com.syrafen.tradesim

import java.io._
import com.syrafen.tradesim.dao.ExcelParser

object PlayerData {

  private lazy val historicalDataPair: (Map[String, List[Double]], Map[String, List[java.lang.Double]]) = {
    var stream: InputStream = null
    try {
      stream = getClass.getResourceAsStream("/data.xls")
      val s = ExcelParser.buildData(stream)
      (s, s.mapValues {
        _.map{d => d.asInstanceOf[java.lang.Double]}
      })
    }
    catch {
      case x : Throwable =>
        // Any load failure, including parser errors, surfaces as one RuntimeException that keeps
        // the cause.
        throw new RuntimeException("Failed to load historical data!", x)
    }
    finally {
      stream.close
    }
  }

  lazy val historicalData = historicalDataPair._1
  lazy val historicalDataJava = historicalDataPair._2

  val securities = List("FOO", "BAR", "BAZ", "SCALA")
  /**
   * As a strict val reading historicalData, it forces the spreadsheet load whenever this object is
   * initialized.
   */
  val lastValues = historicalData.mapValues(_.last)
  val startingBalance = 10e6
  val startingHoldings = 1000
  val tradeFee = 1
  /**
   * Gives every security the same starting count, e.g. FOO -> 1000.
   */
  val startingPositions = securities
    .zip(securities.map(s => startingHoldings))
    .toMap

}
