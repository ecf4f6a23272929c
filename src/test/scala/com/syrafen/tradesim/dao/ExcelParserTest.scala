/*
 * Builds .xls workbooks in memory and checks ExcelParser.buildData on them. Row 0's text headers
 * become keys, and each later row adds one price per column in row order. Text prices, missing
 * cells and missing rows become NaN.
 */
package com.syrafen.tradesim.dao

import java.io.{ByteArrayInputStream, ByteArrayOutputStream}
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.junit.Test
import org.junit.Assert._

class ExcelParserTest {

  /**
   * Each argument is one row. The workbook is written to bytes and parsed back, just as a file
   * would be.
   */
  private def parse(rows: Seq[Any]*): Map[String, List[Double]] = {
    val workbook = new HSSFWorkbook
    val sheet = workbook.createSheet
    // An empty Seq leaves its row out, and any value other than a String or Double leaves its cell out.
    for ((values, j) <- rows.zipWithIndex if values.nonEmpty; row = sheet.createRow(j); (value, i) <- values.zipWithIndex) value match {
      case s: String => row.createCell(i).setCellValue(s)
      case d: Double => row.createCell(i).setCellValue(d)
      case _ =>
    }
    val out = new ByteArrayOutputStream
    workbook.write(out)
    ExcelParser.buildData(new ByteArrayInputStream(out.toByteArray))
  }

  @Test def mapsEachHeaderToItsPricesInRowOrder() {
    val data = parse(Seq("FOO", "BAR"), Seq(1.5, 20.0), Seq(2.5, 19.0), Seq(3.5, 18.0))
    assertEquals(Map("FOO" -> List(1.5, 2.5, 3.5), "BAR" -> List(20.0, 19.0, 18.0)), data)
  }

  /**
   * Header 7.0 is numeric and becomes the key "", and the text "n/a" in FOO's column becomes NaN.
   */
  @Test def textPriceIsNaNAndNumericHeaderIsEmptyKey() {
    val data = parse(Seq("FOO", 7.0), Seq(1.0, 2.0), Seq("n/a", 3.0))
    assertEquals(List(2.0, 3.0), data(""))
    assertEquals(1.0, data("FOO")(0), 0)
    assertTrue(data("FOO")(1).isNaN)
  }

  /**
   * The blank header cell maps column 1 to "". The empty row gives NaN in every column, and row 3
   * only fills FOO. The lists are compared as strings because NaN is never equal to NaN.
   */
  @Test def missingRowOrCellIsNaN() {
    val data = parse(Seq("FOO", (), "BAR"), Seq(1.0, 5.0, 2.0), Seq(), Seq(3.0))
    assertEquals(List("1.0", "NaN", "3.0"), data("FOO").map(_.toString))
    assertEquals(List("2.0", "NaN", "NaN"), data("BAR").map(_.toString))
    assertEquals(List("5.0", "NaN", "NaN"), data("").map(_.toString))
  }
}
