package com.syrafen.tradesim.dao

import java.io.{ByteArrayInputStream, ByteArrayOutputStream}
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.junit.Test
import org.junit.Assert._

class ExcelParserTest {

  private def parse(rows: Seq[Any]*): Map[String, List[Double]] = {
    val workbook = new HSSFWorkbook
    val sheet = workbook.createSheet
    for ((values, j) <- rows.zipWithIndex; row = sheet.createRow(j); (value, i) <- values.zipWithIndex) value match {
      case s: String => row.createCell(i).setCellValue(s)
      case d: Double => row.createCell(i).setCellValue(d)
    }
    val out = new ByteArrayOutputStream
    workbook.write(out)
    ExcelParser.buildData(new ByteArrayInputStream(out.toByteArray))
  }

  @Test def mapsEachHeaderToItsPricesInRowOrder() {
    val data = parse(Seq("FOO", "BAR"), Seq(1.5, 20.0), Seq(2.5, 19.0), Seq(3.5, 18.0))
    assertEquals(Map("FOO" -> List(1.5, 2.5, 3.5), "BAR" -> List(20.0, 19.0, 18.0)), data)
  }

  @Test def textPriceIsNaNAndNumericHeaderIsEmptyKey() {
    val data = parse(Seq("FOO", 7.0), Seq(1.0, 2.0), Seq("n/a", 3.0))
    assertEquals(List(2.0, 3.0), data(""))
    assertEquals(1.0, data("FOO")(0), 0)
    assertTrue(data("FOO")(1).isNaN)
  }
}
