/*
 * Provides a static helper that throws IllegalStateException with "<name> must not be null" for a
 * zero flag, and another that calls scheduleDraws on five LottoAmericaBalls.
 */
package app.tokens;

import app.ball.LottoAmericaBalls;

public final class NullChecks {

  // Throws when the flag is zero, naming the missing parameter.
  public static void checkParameterNotNull(int flag, String paramName) {
    if (flag == 0) {
      IllegalStateException exception =
          new IllegalStateException(paramName + " must not be null");
      throw exception;
    }
  }

  public static void disposeAll(
      LottoAmericaBalls ball_5,
      LottoAmericaBalls ball_4,
      LottoAmericaBalls ball_3,
      LottoAmericaBalls ball_2,
      LottoAmericaBalls ball_1) {
    // Called in order from ball_5 to ball_1; a null ball throws NullPointerException and the
    // remaining calls are skipped.
    ball_5.scheduleDraws();
    ball_4.scheduleDraws();
    ball_3.scheduleDraws();
    ball_2.scheduleDraws();
    ball_1.scheduleDraws();
  }
}
