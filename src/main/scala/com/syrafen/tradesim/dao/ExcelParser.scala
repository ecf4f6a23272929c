package com.syrafen.tradesim.dao

import java.io.InputStream
import org.apache.poi.poifs.filesystem.POIFSFileSystem
import org.apache.poi.ss.usermodel.{Cell, Row}
import org.apache.poi.hssf.usermodel.HSSFWorkbook

/**
 * Utility object used to parse Excel workbooks into a Scala domain object format.
 */
object ExcelParser {
  /**
   * Parses an input stream into a collection of security price histories. The input stream is assumed to represent an
   * Excel workbook structured in a particular fashion.
   *
   * @param is The input stream.
   * @return A Map of security data with the name of the security as the key and a collection of historical prices as the value.
   */
  def buildData(is: InputStream): Map[String, List[Double]] = {
    val workbook = new HSSFWorkbook(new POIFSFileSystem(is))
    // Only the first sheet is read.
    val xlSheet = workbook.getSheetAt(0)

    val header = xlSheet.getRow(0)
    val lastRowNum = xlSheet.getLastRowNum()
    // Row 0 is the header, and the column count comes from it. getLastCellNum is one past the last
    // cell index, so 0 until covers every header cell.
    val lastCellNum = header.getLastCellNum.toInt

    val tups = new collection.mutable.ListBuffer[(String, List[Double])]

    for (i <- 0 until lastCellNum) {
      val security = getCellValueString(header.getCell(i, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK))

      val prices = new collection.mutable.ListBuffer[Double]

      // getLastRowNum is a zero-based index, so the inclusive range reads every row after the
      // header.
      for (j <- 1 to lastRowNum) {
        // A missing row or cell reads as blank, so its price is NaN.
        val row = xlSheet.getRow(j)
        val price = if (row == null) Double.NaN else getCellValueDouble(row.getCell(i, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK))
        prices += price
      }

      // A non-string or missing header becomes an empty key. In toMap, a later column with the same key
      // replaces an earlier one.
      tups += security -> prices.toList
    }

    tups.toMap
  }

  /**
   * Helper method to safely parse a potential string value within a cell.
   */
  private def getCellValueString(cell: Cell) = cell.getCellType match {
    case Cell.CELL_TYPE_STRING  => cell.getStringCellValue
    case _                      => ""
  }

  /**
   * Helper method to safely parse a potential double value within a cell.
   */
  private def getCellValueDouble(cell: Cell) = cell.getCellType match {
    case Cell.CELL_TYPE_NUMERIC => cell.getNumericCellValue
    // NaN stands in for a non-numeric cell, so every price list still has one entry per data row.
    case _                      => Double.NaN
  }
}
