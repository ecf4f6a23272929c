/*
 * Checks that PlayerData matches the first sheet of data.xls: the same securities, one price per
 * row below the header, and column order matching PlayerData.securities.
 */
package com.syrafen.tradesim

import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.junit.Test
import org.junit.Assert._

class PlayerDataTest {

  @Test def loadsEverySecurityFromShippedDataXls() {
    val sheet = new HSSFWorkbook(getClass.getResourceAsStream("/data.xls")).getSheetAt(0)
    val lastRow = sheet.getRow(sheet.getLastRowNum)
    assertEquals(PlayerData.securities.toSet, PlayerData.historicalData.keySet)
    for ((security, i) <- PlayerData.securities.zipWithIndex) {
      // getLastRowNum is zero-based, so with the header in row 0 it equals the number of price
      // rows.
      assertEquals(sheet.getLastRowNum, PlayerData.historicalData(security).size)
      assertEquals(lastRow.getCell(i).getNumericCellValue, PlayerData.lastValues(security), 0)
    }
  }
}
