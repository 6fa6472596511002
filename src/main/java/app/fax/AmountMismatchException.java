/*
 * Checked exception holding an expected and an actual BigDecimal amount; no message is set, so
 * getMessage returns null.
 */
package app.fax;

import java.math.BigDecimal;

public class AmountMismatchException extends Exception {
  BigDecimal expected;
  BigDecimal actual;

  public AmountMismatchException(BigDecimal expected, BigDecimal actual) {
    this.expected = expected;
    this.actual = actual;
  }

  public BigDecimal getActual() {
    return actual;
  }

  public BigDecimal getExpected() {
    return expected;
  }
}
