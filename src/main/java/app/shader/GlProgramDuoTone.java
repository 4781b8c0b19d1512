package app.shader;

import android.graphics.Color;

/**
 * Final subclass that makes the abstract DuoToneProgram instantiable; takes the two colours as
 * ARGB ints, as the duotone effects hold them.
 */
public final class GlProgramDuoTone extends DuoToneProgram {

  public void setDarkColor(int color) {
    setDark(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
  }

  public void setLightColor(int color) {
    setLight(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
  }
}
