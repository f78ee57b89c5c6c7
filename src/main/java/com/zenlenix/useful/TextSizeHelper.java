/*
 * Sizes text for an Android Paint from the glyph bounds that getTextBounds reports. Each Fit
 * method scales the current size by the ratio of the target to the measured extent. It then steps
 * the size up and down by one until the bounds just fit, and returns it truncated to int.
 * GetRequiredSize and GetAdjustedString add GoldenCut margins, and GetAdjustedString cuts a string
 * at a space and appends "...".
 */
package com.zenlenix.useful;

import android.graphics.Paint;
import android.graphics.Rect;

public class TextSizeHelper {
	public static int GetStandardHeight(Paint P) {
		// "Wg" spans capital height and descender, so the height covers both.
		String S = "Wg";
		Rect r = new Rect();
		P.getTextBounds(S, 0, S.length(), r);
		return r.height();
	}

	/**
	 * Does what the name implies (Note the fusedness of Text with Baseline!)
	 * @param P
	 * @return
	 */
	public static int GetTextBaselineHeight(Paint P) {
		String S = "W";
		Rect r = new Rect();
		P.getTextBounds(S, 0, S.length(), r);
		return r.height();
	}

	public static int FitTexttoHeight(Paint P_orig, int Height) {
		if (Height < 1) {
			throw new IllegalArgumentException(
					"FitTexttoHeight called with zero height");
		}

		// Works on a copy so the caller's Paint keeps its size. FitTexttoWidth and FitTexttoRect
		// instead leave P set to the fitted size.
		Paint P = new Paint(P_orig);

		String S = "Wg";
		float Size = P.getTextSize();
		Rect r = new Rect();
		P.getTextBounds(S, 0, S.length(), r);
		// For example, size 20 measuring 30 px high for a Height of 45 gives d = 1.5 and a first
		// guess of 30. The loops below then correct for glyph rounding.
		float d = (float) Height / (float) r.height();
		Size *= d;
		P.setTextSize(Size);
		P.getTextBounds(S, 0, S.length(), r);
		while (r.height() < Height) {
			Size += 1.0f;
			P.setTextSize(Size);
			P.getTextBounds(S, 0, S.length(), r);
		}
		// Runs after the upward loop, so the returned size never measures taller than Height.
		while (r.height() > Height) {
			Size -= 1.0f;
			P.setTextSize(Size);
			P.getTextBounds(S, 0, S.length(), r);
		}
		return (int) Size;
	}

	public static int FitTexttoWidth(Paint P, String Text, int Width) {
		if (Width < 1) {
			throw new IllegalArgumentException(
					"FitTexttoWidth called with zero width");
		}

		String S = Text;
		float Size = P.getTextSize();
		Rect r = new Rect();
		P.getTextBounds(S, 0, S.length(), r);
		// A Text without width, such as an empty one, has no size that fits; the size stays.
		if (r.width() == 0) return (int) Size;
		float d = (float) Width / (float) r.width();
		Size *= d;
		P.setTextSize(Size);
		P.getTextBounds(S, 0, S.length(), r);
		while (r.width() < Width) {
			Size += 1.0f;
			P.setTextSize(Size);
			P.getTextBounds(S, 0, S.length(), r);
		}
		while (r.width() > Width) {
			Size -= 1.0f;
			P.setTextSize(Size);
			P.getTextBounds(S, 0, S.length(), r);
		}
		return (int) Size;
	}

	public static int FitTexttoRect(Paint P, String Text, int Width, int Height) {
		// Rejects a rectangle whose area is zero or negative.
		if (Width * Height < 1) {
			throw new IllegalArgumentException(
					"FitTexttoRect called with empty rect");
		}
		int W = Width;
		int H = Height;
		String S = Text;
		float Size = P.getTextSize();
		Rect r = new Rect();
		P.getTextBounds(S, 0, S.length(), r);
		// Taking the smaller ratio makes the first guess fit both dimensions.
		float d = Math.min(((float) W / (float) r.width()),
				((float) H / (float) r.height()));
		float RoughEstimate = Size * d;
		Size = RoughEstimate;

		P.setTextSize(Size);
		P.getTextBounds(S, 0, S.length(), r);

		// Grows while both dimensions are still below their limits, then shrinks until neither
		// exceeds them.
		while ((r.width() < Width) && (r.height() < H)) {
			Size += 1.0f;
			P.setTextSize(Size);
			P.getTextBounds(S, 0, S.length(), r);
		}
		while ((r.width() > Width) || (r.height() > H)) {
			Size -= 1.0f;
			P.setTextSize(Size);
			P.getTextBounds(S, 0, S.length(), r);
		}
		return (int) Size;
	}

	/**
	 * Special case - the size includes a Golden Cut margin.
	 * 
	 * @param P
	 * @param S
	 * @return
	 */
	public static Rect GetRequiredSize(Paint P, String S) {
		Rect R = new Rect();
		P.getTextBounds("Wg", 0, 2, R);
		int ReqHeight = GoldenCut.GetTotalFromLargePart(R.height());

		int HzMargin = GoldenCut.GetSmallPart(ReqHeight);

		if (S != null)
			P.getTextBounds(S, 0, S.length(), R);

		R.offsetTo(0, 0);
		// The height comes from "Wg" whatever S is. The width is the text width plus a margin on
		// each side. With S null, R still holds the bounds of "Wg".
		R.bottom = ReqHeight;
		R.right = R.width() + 2 * HzMargin;

		return R;
	}

	/**
	 * This is a bit special - for truncating the text and adding ... - based on
	 * space where possible!
	 * 
	 * 
	 * @param P
	 * @param S
	 * @param TextR
	 * @return
	 */
	public static String GetAdjustedString(Paint P, String S, Rect TextR) {
		Rect R = new Rect();
		P.getTextBounds("W", 0, 1, R);
		int Height = R.height();

		// Get the width including spaces:
		P.getTextBounds(S, 0, S.length(), R);
		R.offset(0, -R.top);
		R.bottom = Height;

		int H = TextR.height();
		int W = TextR.width();

		int MinMargin = GoldenCut.GetSmallPart(H);
		// Truncates only when the text is wider than W minus a margin on each side.
		if (R.width() > (W - (2 * MinMargin))) {
			// Need to adjust
			DynIntArray A = new DynIntArray();
			int Len = S.length();
			for (int i = 0; i < Len; i++)
				if (Character.isSpace(S.charAt(i)))
					A.Append(i);

			Rect T = new Rect();
			P.getTextBounds("...", 0, 3, T);

			int MaxWidth = W - 2 * MinMargin - T.width();

			Len = A.GetSize();
			int StrLen = 0;
			// Tries cuts from the last space backward and keeps the first prefix that fits with
			// room for "...". For example, "Hello big world" tries "Hello big", then "Hello". With
			// no spaces, StrLen stays 0 and the result is just "...". If no prefix fits, the cut
			// falls at the first space.
			for (int i = Len - 1; i > -1; i--) {
				StrLen = A.GetAt(i);
				P.getTextBounds(S, 0, StrLen, T);
				if (T.width() > MaxWidth) {
					continue;
				}
				break;
			}
			S = S.substring(0, StrLen) + "...";
		}
		return S;
	}

}
