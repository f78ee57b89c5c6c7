/*
 * Holds one shape built by WidgetShapeFactory: its path, its bounding rectangle and two margin
 * points for the top and bottom corners; Destroy drops all four references.
 */
package com.jalnenix.ui.effects;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

public class ShapeData
  {
  public Path Pth = null;
  public Rect Bounds = null;
  public Point ChamferMarginTop = null, ChamferMarginBottom = null;

  public ShapeData(Rect PathBounds, Path Path, Point ChamferMarginTop_, Point ChamferMarginBottom_)
    {
    Bounds = PathBounds;
    Pth = Path;
    ChamferMarginTop = ChamferMarginTop_;
    ChamferMarginBottom = ChamferMarginBottom_;
    }

  public void Destroy()
    {
    Pth = null;
    Bounds = null;
    ChamferMarginTop = null;
    ChamferMarginBottom = null;
    }
  }
