/*
 * Four public static int arrays of fixed ids; attrsTheme repeats two values from attrsLayout and
 * one from attrsCutout.
 */
package app.styles;

public abstract class StyleableIds {
  public static final int[] attrsCommon = {16843173, 16843551, 16844359, 2130968625, 2130968792};

  public static final int[] attrsLayout = {2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760};

  public static final int[] attrsCutout = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968751, 2130968761, 2130968762, 2130968763, 2130968998};

  public static final int[] attrsTheme = {2130968759, 2130968760, 2130968762};
}
