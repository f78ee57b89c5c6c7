package com.jalnenix.ui.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.zenlenix.useful.GoldenCut;

/**
 * Draws one seven-segment digit as scaled, skewed paths. Segments[0..6] are A to G: top, upper
 * right, lower right, bottom, lower left, upper left, middle. SetHeight() or SetPreferredSize()
 * must run before DrawDigit(), because Segments stays null until then.
 */
public class LCDdigit
{
	// General GDI values
	Paint paint = new Paint();

	// Segment paths
	Path Segments[] = null;

	// Sizing calculations
	int Width = 0;					//The calculated width (in pixels)
	int Height = 0;					//The calculated height (in pixels)
	int SegmentWidth = 0;			//The calculated width (in pixels) of a segment of the digit
	int SegmentGap = 0;				//The calculated width (in pixels) between segments of the digit
	int DigitSpacing = 0;			//The calculated width (in pixels) of the space between digits
	float Skew = 0;					//The amount of "italics" to add to the digit (1 means 45 degrees)

	private boolean OutLined = false;		//True when rendered as an outline
	private int FillColor = Color.GRAY;
	private int OutlineColor = Color.GRAY;

	public LCDdigit()
	{
		
	}

	/**
	 * After this call any draw will fail, because the paint and the paths are gone.
	 */
	public void Destroy()
	{
		paint = null;
		Segments = null;
	}

	/**
	 * Sets the height of the digit, and calculates all sizes based on that height
	 * @param NewHeight
	 */
	public void SetHeight(int NewHeight)
	{
		// Calculate the dimensions from the height
		Width = GoldenCut.GetLargePart(NewHeight);
		// Every other size is derived from the height, so this must be set before the segment
		// sizes are computed.
		Height = NewHeight;
		SegmentWidth = GoldenCut.GetSmallPart(GoldenCut.GetSmallPart(Height));
		// Keeps segments at least one pixel thick on very small heights. SegmentGap and
		// DigitSpacing may still come out as zero.
		SegmentWidth = Math.max(1, SegmentWidth);
		SegmentGap = GoldenCut.GetSmallPart(GoldenCut.GetSmallPart(GoldenCut.GetSmallPart(SegmentWidth)));
		DigitSpacing = GoldenCut.GetSmallPart(SegmentWidth);
		// The skew does not depend on the height, so the lean angle is the same at every size.
		int SkewDist = GoldenCut.GetSmallPart(GoldenCut.GetSmallPart(100));
		Skew = ((float) SkewDist / 100);

		// The paths hold absolute pixel coordinates, so they must be rebuilt whenever any size
		// changes.
		BuildSegments();
	}

	/**
	 * Attempts to set the height to a nice number, whilst maintaining maxWidth <= given Width
	 * @param W Desired width
	 * @param H Desired height
	 */
	public void SetPreferredSize(int W, int H)
	{
		// W bounds the unskewed Width, and H caps the result.
		int CalcH = GoldenCut.GetTotalFromLargePart(W);
		SetHeight(Math.min(H, CalcH));
	}

	/**
	 * Gets the total width of the digit.
	 *
	 * @return The width of the digit, including any skew.
	 */
	public int GetWidth()
	{
		// The skew pushes the top edge right by Height * Skew, and 0.5 rounds to the nearest
		// pixel. For example, with Width 60, Height 100 and Skew 0.15 the result is (int) 75.5 =
		// 75.
		return (int) (Width + Height * Skew + 0.5);
	}

	/**
	 * Gets the total height of the digit, which is the same as the height set using SetHeight().
	 *
	 * @return The height of the digit
	 */
	public int GetHeight()
	{
		return Height;
	}

	/**
	 * Gets padding between each digit, such that (Repeat =Digit+Spacing, Repeat)
	 *
	 * @return The padding between each digit
	 */
	public int GetDigitSpacing()
	{
		// This is the horizontal advance from one digit's origin to the next, not the gap alone.
		return Width + DigitSpacing;
	}

	/**
	 * Gets padding around each digit
	 *
	 * @return The padding around each digit
	 */
	public int GetDigitMargin()
	{
		return DigitSpacing;
	}
	/**
	 * Sets the LCD digit to be rendered as an Outline (just a frame).
	 * @param Enable True for Outline, False for filled
	 * @param FillColor The color used to fill the segments when outlined
	 * @param OutlineColor The color of the outline
	 */
	public void EnableOutline(boolean Enable, int FillColor, int OutlineColor)
	{
		// Set the new style, and a flag to see if style changed.
		boolean Changed = false;
		if (Enable)
		{
			// Only the enabling branch stores colours. Disabling keeps the previous colours for
			// the next time outlining is enabled.
			if (Enable != OutLined ||
					(this.FillColor != FillColor) ||
					(this.OutlineColor != OutlineColor))
				Changed = true;

			this.FillColor = FillColor;
			this.OutlineColor = OutlineColor;
		}
		else
			Changed = Enable ^ OutLined;
		OutLined = Enable;

		// Rebuild the segments if outlining changed.
		if (Changed)
			BuildSegments();
	}

	/**
	 * Draws the digit by drawing the correct segments onto the canvas, with position data relative to 0,0.
	 *
	 * @param canvas The canvas to render onto
	 * @param Digit The digit to draw (0-9), or -1 for a minus sign (nextDigit = canvas.translate(GetDigitSpacing(), 0))
	 * @throws IllegalArgumentException
	 */
	public void DrawDigit(Canvas canvas, int Digit) throws IllegalArgumentException
	{
		// -1 selects a minus sign, drawn as the middle segment G only.
		if (Digit < -1 || Digit > 9)
			throw new IllegalArgumentException();

		// Restored at the end, so the translate and skew do not leak to the caller's later
		// drawing.
		canvas.save();

		// Now we can translate
		canvas.translate(GetWidth() - Width, 0);
		Matrix matrix = canvas.getMatrix();
		int SkewDist = GoldenCut.GetSmallPart(GoldenCut.GetSmallPart(100));
		float Skew = ((float)SkewDist/100);
		matrix.preSkew(-(Skew), 0);
		canvas.setMatrix(matrix);

		// The paint is shared between calls, and the previous call may have left it in STROKE
		// style. Style, shader and colour are therefore reset here on both branches.
		if (OutLined)
		{
			paint.setShader(null);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(FillColor);
		}
		else
		{
			paint.setStyle(Paint.Style.FILL);
			// The gradient spans the unskewed digit box and is skewed together with the paths.
			Shader shader = GetShader(new Rect(0, 0, Width, Height));
			paint.setShader(shader);
		}
		// The first pass fills the segments. The block at the end of the loop switches the paint
		// to a SegmentGap-wide stroke, so the second pass draws the outline over the fill.
		for (int DrawCnt = OutLined ? 2 : 1; DrawCnt > 0; --DrawCnt)	// Draw twice if outlining
		{
			switch (Digit)
			{
				case -1:
					canvas.drawPath(Segments[6], paint);	// G
					break;
				case 0:
					canvas.drawPath(Segments[0], paint);	// A
					canvas.drawPath(Segments[1], paint);	// B
					canvas.drawPath(Segments[2], paint);	// C
					canvas.drawPath(Segments[3], paint);	// D
					canvas.drawPath(Segments[4], paint);	// E
					canvas.drawPath(Segments[5], paint);	// F
					break;
				case 1: // BC
					canvas.drawPath(Segments[1], paint);	// B
					canvas.drawPath(Segments[2], paint);	// C
					break;
				case 2: // ABDEG
					canvas.drawPath(Segments[0], paint);	// A
					canvas.drawPath(Segments[1], paint);	// B
					canvas.drawPath(Segments[3], paint);	// D
					canvas.drawPath(Segments[4], paint);	// E
					canvas.drawPath(Segments[6], paint);	// G
					break;
				case 3: // ABCDG
					canvas.drawPath(Segments[0], paint);	// A
					canvas.drawPath(Segments[1], paint);	// B
					canvas.drawPath(Segments[2], paint);	// C
					canvas.drawPath(Segments[3], paint);	// D
					canvas.drawPath(Segments[6], paint);	// G
					break;
				case 4:
					canvas.drawPath(Segments[1], paint);	// B
					canvas.drawPath(Segments[2], paint);	// C
					canvas.drawPath(Segments[5], paint);	// F
					canvas.drawPath(Segments[6], paint);	// G
					break;
				case 5:
					canvas.drawPath(Segments[0], paint);	// A
					canvas.drawPath(Segments[2], paint);	// C
					canvas.drawPath(Segments[3], paint);	// D
					canvas.drawPath(Segments[5], paint);	// F
					canvas.drawPath(Segments[6], paint);	// G
					break;
				case 6:
					canvas.drawPath(Segments[0], paint);	// A
					canvas.drawPath(Segments[2], paint);	// C
					canvas.drawPath(Segments[3], paint);	// D
					canvas.drawPath(Segments[4], paint);	// E
					canvas.drawPath(Segments[5], paint);	// F
					canvas.drawPath(Segments[6], paint);	// G
					break;
				case 7:
					canvas.drawPath(Segments[0], paint);	// A
					canvas.drawPath(Segments[1], paint);	// B
					canvas.drawPath(Segments[2], paint);	// C
					break;
				case 8: // FullDigit
					canvas.drawPath(Segments[0], paint);	// A
					canvas.drawPath(Segments[1], paint);	// B
					canvas.drawPath(Segments[2], paint);	// C
					canvas.drawPath(Segments[3], paint);	// D
					canvas.drawPath(Segments[4], paint);	// E
					canvas.drawPath(Segments[5], paint);	// F
					canvas.drawPath(Segments[6], paint);	// G
					break;
				case 9:
					canvas.drawPath(Segments[0], paint);	// A
					canvas.drawPath(Segments[1], paint);	// B
					canvas.drawPath(Segments[2], paint);	// C
					canvas.drawPath(Segments[3], paint);	// D
					canvas.drawPath(Segments[5], paint);	// F
					canvas.drawPath(Segments[6], paint);	// G
					break;
			}
			if (OutLined)
			{
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(OutlineColor);
				paint.setStrokeWidth(SegmentGap);
			}
		}
		canvas.restore();
	}

	// Calculates the corner points of all segments
	private Point[] BuildPoints()
	{
		// Index 0 is never used, so point numbers start at 1. Points 1 to 26 run clockwise round
		// the outer edge, with corners cut back by SegmentGap. Points 27 to 42 are the inner
		// corners of the segments.
		Point[] Points = new Point[43];
		int SegmentHalf = SegmentWidth / 2;

		Points[1] = new Point(SegmentGap, 0);
		Points[2] = new Point(SegmentWidth + SegmentGap, 0);
		Points[3] = new Point(Width - (SegmentWidth + SegmentGap), 0);
		Points[4] = new Point(Width - SegmentGap, 0);
		Points[5] = new Point(Width, SegmentGap);
		Points[6] = new Point(Width, SegmentWidth + SegmentGap);
		// Upper vertical segments stop SegmentGap plus half a segment above the midline, leaving
		// room for the pointed ends of the middle segment.
		Points[7] = new Point(Points[6].x, Height / 2 - SegmentGap - SegmentHalf);
		// The outermost tip of the middle segment on the right, exactly on the midline. Points 8
		// and 10 sit SegmentGap above and below it.
		Points[9] = new Point(Width - SegmentHalf - SegmentGap, Height / 2);
		Points[8] = new Point(Points[9].x, Points[9].y - SegmentGap);
		Points[10] = new Point(Points[9].x, Points[9].y + SegmentGap);
		Points[11] = new Point(Points[7].x, Points[7].y + SegmentGap + SegmentWidth);
		Points[12] = new Point(Points[6].x, Height - SegmentGap - SegmentWidth);
		Points[13] = new Point(Points[6].x, Height - SegmentGap);
		Points[14] = new Point(Points[4].x, Height);
		Points[15] = new Point(Points[3].x, Height);
		Points[16] = new Point(Points[2].x, Height);
		Points[17] = new Point(Points[1].x, Points[14].y);
		Points[18] = new Point(0, Points[13].y);
		Points[19] = new Point(0, Points[12].y);
		Points[20] = new Point(0, Points[11].y);
		Points[21] = new Point(SegmentHalf, Points[10].y);
		Points[22] = new Point(SegmentGap + SegmentHalf, Points[9].y);
		Points[23] = new Point(Points[21].x, Points[8].y);
		Points[24] = new Point(0, Points[7].y);
		Points[25] = new Point(0, Points[6].y);
		Points[26] = new Point(Points[18].x, Points[5].y);
		Points[27] = new Point(Points[2].x, SegmentWidth);
		Points[28] = new Point(Points[3].x, SegmentWidth);
		Points[29] = new Point(Width - SegmentWidth, Points[6].y);
		Points[30] = new Point(Points[29].x, Points[7].y);
		Points[31] = new Point(Points[29].x, Points[11].y);
		Points[32] = new Point(Points[29].x, Points[12].y);
		Points[33] = new Point(Points[28].x, Height - SegmentWidth);
		Points[34] = new Point(Points[27].x, Height - SegmentWidth);
		Points[35] = new Point(SegmentWidth, Points[32].y);
		Points[36] = new Point(Points[35].x, Points[31].y);
		Points[37] = new Point(Points[35].x, Points[7].y);
		Points[38] = new Point(Points[35].x, Points[29].y);
		Points[39] = new Point(Points[28].x, (Points[9].y - (SegmentHalf)));
		Points[40] = new Point(Points[28].x, (Points[9].y + (SegmentHalf)));
		Points[41] = new Point(Points[27].x, Points[40].y);
		Points[42] = new Point(Points[41].x, Points[39].y);

		return Points;
	}

	private void BuildSegments()
	{
		// Get segment points
		Segments = new Path[7];
		Point Pts[] = BuildPoints();

		// Start point
		RectF ArcRect = new RectF(0, 0, (SegmentWidth * 2), (SegmentWidth * 2));	//Bounding rect for the arc (rectangle which would contain the ellipse)
		Path path;

		// Build segment 0
		path = new Path();
		ArcRect.offsetTo(Pts[27].x - ArcRect.centerX(), Pts[27].y - ArcRect.centerY());
		// On an empty path, arcTo starts the contour at the arc's start, so no MoveTo is needed.
		path.arcTo(ArcRect, 225, 45);
		LineTo(path, Pts[2]);
		LineTo(path, Pts[3]);
		// offsetTo positions the left and top edges, while centerX() and centerY() read the
		// current position. Moving the square back to the origin first makes the centre offset
		// exactly SegmentWidth, so the next line centres it on the point. Skipping this step
		// places the arc wrongly.
		ArcRect.offsetTo(0, 0);
		ArcRect.offsetTo(Pts[28].x - ArcRect.centerX(), Pts[28].y - ArcRect.centerY());
		path.arcTo(ArcRect, 270, 45);
		LineTo(path, Pts[28]);
		LineTo(path, Pts[27]);
		path.close();
		Segments[0] = path;

		// Build segment 1
		path = new Path();
		ArcRect.offsetTo(0, 0);
		ArcRect.offsetTo(Pts[29].x - ArcRect.centerX(), Pts[29].y - ArcRect.centerY());
		path.arcTo(ArcRect, 315, 45);
		LineTo(path, Pts[6]);
		LineTo(path, Pts[7]);
		LineTo(path, Pts[8]);
		LineTo(path, Pts[30]);
		LineTo(path, Pts[29]);
		path.close();
		Segments[1] = path;

		// Build segment 2
		path = new Path();
		MoveTo(path, Pts[10]);
		LineTo(path, Pts[11]);
		LineTo(path, Pts[12]);
		ArcRect.offsetTo(0, 0);
		ArcRect.offsetTo(Pts[32].x - ArcRect.centerX(), Pts[32].y - ArcRect.centerY());
		path.arcTo(ArcRect, 0, 45);
		LineTo(path, Pts[32]);
		LineTo(path, Pts[31]);
		path.close();
		Segments[2] = path;

		// Build segment 3
		path = new Path();
		ArcRect.offsetTo(0, 0);
		ArcRect.offsetTo(Pts[33].x - ArcRect.centerX(), Pts[33].y - ArcRect.centerY());
		path.arcTo(ArcRect, 45, 45);
		LineTo(path, Pts[15]);
		LineTo(path, Pts[16]);
		ArcRect.offsetTo(0, 0);
		ArcRect.offsetTo(Pts[34].x - ArcRect.centerX(), Pts[34].y - ArcRect.centerY());
		path.arcTo(ArcRect, 90, 45);
		LineTo(path, Pts[34]);
		LineTo(path, Pts[33]);
		path.close();
		Segments[3] = path;

		// Build segment 4
		path = new Path();
		ArcRect.offsetTo(0, 0);
		ArcRect.offsetTo(Pts[35].x - ArcRect.centerX(), Pts[35].y - ArcRect.centerY());
		path.arcTo(ArcRect, 135, 45);
		LineTo(path, Pts[19]);
		LineTo(path, Pts[20]);
		LineTo(path, Pts[21]);
		LineTo(path, Pts[36]);
		LineTo(path, Pts[35]);
		path.close();
		Segments[4] = path;

		// Build segment 5
		path = new Path();
		MoveTo(path, Pts[23]);
		LineTo(path, Pts[24]);
		LineTo(path, Pts[25]);

		ArcRect.offsetTo(0, 0);
		ArcRect.offsetTo(Pts[38].x - ArcRect.centerX(), Pts[38].y - ArcRect.centerY());
		path.arcTo(ArcRect, 180, 45);

		LineTo(path, Pts[38]);
		LineTo(path, Pts[37]);
		path.close();
		Segments[5] = path;

		// Build segment 6
		path = new Path();
		// The middle segment is a hexagon pointed at both ends, with no rounded corners. It
		// returns to its start point explicitly instead of calling close().
		MoveTo(path, Pts[22]);
		LineTo(path, Pts[42]);
		LineTo(path, Pts[39]);
		LineTo(path, Pts[9]);
		LineTo(path, Pts[40]);
		LineTo(path, Pts[41]);
		LineTo(path, Pts[22]);
		Segments[6] = path;
	}

	private void MoveTo(Path path, Point point)
	{
		path.moveTo(point.x, point.y);
	}

	private void LineTo(Path path, Point point)
	{
		path.lineTo(point.x, point.y);
	}

	/**
	 * The gradient runs diagonally from the top-left to the bottom-right of the rect. It is solid
	 * white before 10% and, because of CLAMP, solid dark grey after 90%.
	 */
	private Shader GetShader(Rect rect)
	{
		int colors[] = new int[3];
		float Pos[] = new float[3];
		colors[0] = 0xFFFFFFFF;
		colors[1] = 0xFFCCCCCC;
		colors[2] = 0xFF888888;
		Pos[0] = 0.1f;
		Pos[1] = 0.3f;
		Pos[2] = 0.9f;
		Shader shader = new LinearGradient(rect.left,
				rect.top,
				rect.right,
				rect.bottom,
				colors,
				Pos,
				Shader.TileMode.CLAMP);
		return shader;
	}
}
