/*
 * Builds widget outline paths of several shapes for a given width and height. Each is returned as
 * ShapeData with bounds at the origin and margin points equal to the corner radius. One eager
 * singleton holds the default shape and the fixed radius used by GetDefaultShape. GetShape maps a
 * shape constant to a builder, and the non-fixed builders derive a radius from the height through
 * GoldenCut before delegating to their fixed-radius twins.
 */
package com.jalnenix.ui.effects;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zenlenix.interfaces.ISingleton;
import com.zenlenix.useful.GoldenCut;

public class WidgetShapeFactory implements ISingleton
  {
  public static final int SHAPE_FIRST_SHAPE = -1;
  public static final int SHAPE_PILL = 0;
  public static final int SHAPE_CUT_CORNER = 1;
  public static final int SHAPE_ROUND_CORNER = 2;
  public static final int SHAPE_ROUND_CORNER_FIXED = 3;
  public static final int SHAPE_ROUND_CORNER_CHAMFER_FIXED = 4;
  public static final int SHAPE_ROUND_CORNER_CHAMFER_2_FIXED = 5;
  public static final int SHAPE_ROUND_CORNER_SMALL = 6;
  public static final int SHAPE_ROUND_CORNER_CHAMFER = 7;
  public static final int SHAPE_ROUND_CORNER_CHAMFER_SMALL = 8;
  public static final int SHAPE_ROUND_CORNER_CHAMFER_TAB = 9;
  public static final int SHAPE_ROUND_CORNER_CHAMFER_FIXED_TAB = 10;
  public static final int SHAPE_LAST_SHAPE = 11;
  private int DefaultShape = SHAPE_ROUND_CORNER_CHAMFER_2_FIXED;
  /**
   * Radius in path units that GetDefaultShape passes to the fixed-radius builders;
   * SetFixedCornerRadius keeps it at 1 or more.
   */
  private int FixedCornerRadius = 5;

  private static WidgetShapeFactory theWidgetShapeFactory = new WidgetShapeFactory();
  public static WidgetShapeFactory Instance()
    {
    return theWidgetShapeFactory;
    }

  private WidgetShapeFactory()
    {
    }

  public static void CheckLegalShape(int Shape)
    {
    if ((Shape <= SHAPE_PILL) && (Shape >= SHAPE_LAST_SHAPE))
      throw new IllegalArgumentException();
    }
  /**
   * Returns true for the three listed shapes and false for every other value.
   */
  public static boolean IsFixedRadiusShape(int Shape)
    {
    switch (Shape)
      {
      case SHAPE_ROUND_CORNER_FIXED:
      case SHAPE_ROUND_CORNER_CHAMFER_FIXED:
      case SHAPE_ROUND_CORNER_CHAMFER_2_FIXED:
        return true;
      }
    return false;
    }

  public void SetFixedCornerRadius(int _FixedCornerRadius)
    {
    // Values below 1, such as 0 or -3, are raised to 1.
    FixedCornerRadius = Math.max(1, _FixedCornerRadius);
    }
  public int GetFixedCornerRadius()
    {
    return FixedCornerRadius;
    }

  public void SetDefaultShape(int _Shape)
    {
    CheckLegalShape(_Shape);
    DefaultShape = _Shape;
    }
  public Path GetDefaultShape(int W, int H)
    {
    // The fixed radius is passed for every shape, but only the fixed-radius builders read it.
    return GetShape(DefaultShape, W, H, FixedCornerRadius).Pth;
    }

  public ShapeData GetShape(int Shape, int W, int H, int _FixedChamfer)
    {
    switch (Shape)
      {
      case SHAPE_PILL:
        return CreatePillPath(W, H);
      case SHAPE_CUT_CORNER:
        return CutCornerPath(W, H);
      case SHAPE_ROUND_CORNER:
        return CreateRoundCornerPath(W, H, false);
      case SHAPE_ROUND_CORNER_FIXED:
        return CreateRoundCornerPath_Fixed(W, H, _FixedChamfer);
      case SHAPE_ROUND_CORNER_CHAMFER_FIXED:
        return CreateRoundCornerOneChamferPath_Fixed(W, H, _FixedChamfer);
      case SHAPE_ROUND_CORNER_CHAMFER_2_FIXED:
        return CreateRoundCornerOneChamfer_2_Path_Fixed(W, H, _FixedChamfer);
      case SHAPE_ROUND_CORNER_SMALL:
        return CreateRoundCornerPath(W, H, true);
      case SHAPE_ROUND_CORNER_CHAMFER:
        return CreateRoundCornerOneChamferPath(W, H, false);
      case SHAPE_ROUND_CORNER_CHAMFER_SMALL:
        return CreateRoundCornerOneChamferPath(W, H, true);
      case SHAPE_ROUND_CORNER_CHAMFER_TAB:
        return CreateRoundCornerOneChamfer_Tab_Path(W, H);
      case SHAPE_ROUND_CORNER_CHAMFER_FIXED_TAB:
        return CreateRoundCornerOneChamfer_Tab_Path_Fixed(W, H, _FixedChamfer);
      // Any value without a case, including the two sentinels, gets the cut-corner shape.
      default:
        return CutCornerPath(W, H);
      }
    }

  private ShapeData CutCornerPath(int W, int H)
    {
    int CornerDist;
    int CornerRadius;
    RectF R;
    Path P;
    ShapeData Rtn;

    // The top-left and bottom-right corners are cut diagonally by CornerDist, and the other two
    // are rounded with a radius capped at 7; for example, a CornerDist of 12 gives a radius of 7.
    CornerDist = GoldenCut.GetSmallPart(H);
    CornerRadius = Math.min(7, CornerDist);
    R = new RectF(0, 0, CornerRadius*2, CornerRadius*2);
    P = new Path();
    P.moveTo(CornerDist, 0);
    P.lineTo(W - CornerRadius, 0);
    R.offsetTo(W - R.width(), 0);
    // Quarter arc from the top edge (270°) down to the right edge, ending at (W, CornerRadius).
    P.arcTo(R, 270, 90);
    P.lineTo(W, H - CornerDist);
    P.lineTo(W - CornerDist, H);
    P.lineTo(CornerRadius, H);
    R.offsetTo(0, H - R.height());
    // Bottom-left quarter arc from 90° to 180°, ending on the left edge at H - CornerRadius;
    // close() then draws the top-left cut back to the start.
    P.arcTo(R, 90, 90);
    P.lineTo(0, CornerDist);
    P.close();

    // Both margin points hold the rounded radius, not the cut distance.
    Rtn = new ShapeData(new Rect(0,0, W, H), P, new Point(CornerRadius, CornerRadius), new Point(CornerRadius, CornerRadius));
    return Rtn;
    }

  private ShapeData CreatePillPath(int W, int H)
    {
    int Radius;
    RectF CircleR;
    Path P;
    Point Pt;
    ShapeData Rtn;

    // Half the height makes both short ends semicircles; the division is integer, so H = 31 gives
    // 15.
    Radius = H/2;
    CircleR = new RectF(0, 0, W, H);
    P = new Path();
    P.addRoundRect(CircleR, Radius, Radius, Path.Direction.CW);

    Pt = new Point(Radius, Radius);
    Rtn = new ShapeData(new Rect(0,0, W, H), P, Pt, Pt);
    return Rtn;
    }

  private ShapeData CreateRoundCornerPath(int W, int H, boolean Small)
    {
    int Radius;

    // Small takes the small part of the small part of H.
    if (Small)
      Radius = GoldenCut.GetSmallPart(GoldenCut.GetSmallPart(H));
    else
      Radius = GoldenCut.GetSmallPart(H);

    return CreateRoundCornerPath_Fixed(W, H, Radius);
    }

  private ShapeData CreateRoundCornerPath_Fixed(int W, int H, int Radius)
    {
    RectF CircleR;
    Path P;
    Point Pt;
    ShapeData Rtn;

    CircleR = new RectF(0, 0, W, H);
    P = new Path();
    P.addRoundRect(CircleR, Radius, Radius, Path.Direction.CW);

    Pt = new Point(Radius, Radius);
    Rtn = new ShapeData(new Rect(0,0, W, H), P, Pt, Pt);
    return Rtn;
    }

  private ShapeData CreateRoundCornerOneChamferPath(int W, int H, boolean Small)
    {
    int Radius;

    if (Small)
      Radius = GoldenCut.GetSmallPart(GoldenCut.GetSmallPart(H));
    else
      Radius = GoldenCut.GetSmallPart(H);
    // Capped at 80: any height whose small part exceeds 80 still gets a radius of 80.
    Radius = Math.min(80, Radius);

    return CreateRoundCornerOneChamferPath_Fixed(W, H, Radius);
    }

  private ShapeData CreateRoundCornerOneChamferPath_Fixed(int W, int H, int Radius)
    {
    RectF R;
    Path P;

    // One square of side 2×Radius is moved to each rounded corner in turn; the rounded corners are
    // top-left, bottom-right and bottom-left.
    R = new RectF(0, 0, Radius*2, Radius*2);
    P = new Path();
    R.offsetTo(0, 0);
    // On the empty path this arc starts the outline at (0, Radius) and ends it at (Radius, 0).
    P.arcTo(R, 180, 90);
    P.lineTo(W - Radius, 0);
    // A 45° chamfer replaces the top-right corner, running Radius across and Radius down.
    P.lineTo(W, Radius);
    P.lineTo(W, H - Radius);
    R.offsetTo(W- R.width(), H - R.height());
    P.arcTo(R, 0, 90);
    P.lineTo(W - Radius, H);
    R.offsetTo(0, H - R.height());
    P.arcTo(R, 90, 90);
    P.lineTo(0, H - Radius);
    // close() adds the left edge from (0, H - Radius) back up to (0, Radius).
    P.close();

    Point Pt = new Point(Radius, Radius);
    ShapeData Rtn = new ShapeData(new Rect(0,0, W, H), P, Pt, Pt);
    return Rtn;
    }

  private ShapeData CreateRoundCornerOneChamfer_2_Path_Fixed(int W, int H, int Radius)
    {
    RectF R;
    Path P;

    R = new RectF(0, 0, Radius*2, Radius*2);
    P = new Path();
    R.offsetTo(0, 0);
    P.arcTo(R, 180, 90);
    P.lineTo(W - Radius, 0);
    // Shallower chamfer that drops only Radius/2 over Radius across, so the default radius of 5
    // drops 2.
    P.lineTo(W, Radius/2);
    P.lineTo(W, H - Radius);
    R.offsetTo(W- R.width(), H - R.height());
    P.arcTo(R, 0, 90);
    P.lineTo(W - Radius, H);
    R.offsetTo(0, H - R.height());
    P.arcTo(R, 90, 90);
    P.lineTo(0, H - Radius);
    P.close();

    Point Pt = new Point(Radius, Radius);
    ShapeData Rtn = new ShapeData(new Rect(0,0, W, H), P, Pt, Pt);
    return Rtn;
    }

  private ShapeData CreateRoundCornerOneChamfer_Tab_Path(int W, int H)
    {
    int CornerRadius;

    // Same radius rule as the non-small chamfer shape, capped at 80.
    CornerRadius = GoldenCut.GetSmallPart(H);
    CornerRadius = Math.min(80, CornerRadius);

    return CreateRoundCornerOneChamfer_Tab_Path_Fixed(W, H, CornerRadius);
    }

  private ShapeData CreateRoundCornerOneChamfer_Tab_Path_Fixed(int W, int H, int Radius)
    {
    RectF R;
    Path P;

    R = new RectF(0, 0, Radius*2, Radius*2);
    P = new Path();
    R.offsetTo(0, 0);
    P.arcTo(R, 180, 90);
    P.lineTo(W - Radius, 0);
    P.lineTo(W, Radius);
    // Square bottom corners sit at H+2, two units beyond the Rect that the ShapeData reports.
    P.lineTo(W, H+2);
    P.lineTo(0, H+2);
    P.lineTo(0, H - Radius);
    P.close();

    Point Pt = new Point(Radius, Radius);
    ShapeData Rtn = new ShapeData(new Rect(0,0, W, H), P, Pt, Pt);
    return Rtn;
    }
  }
