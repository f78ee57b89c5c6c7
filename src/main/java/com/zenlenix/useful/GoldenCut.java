package com.zenlenix.useful;

//
// GoldenCut - provides the golden ratio
//
public class GoldenCut {

	public static final float GoldenCutRatio = 1.618f;
	
	/**
	 * Total 100 gives 62 (100 / 1.618 = 61.8). Zero and negative totals are worked on their
	 * absolute value and the result negated.
	 */
	public static int GetLargePart(int Total) {
		int Tot = (Total>0) ? Total : -Total;
		int Ret = doGetClosestRatio(false,Tot);
		if (Total <= 0) Ret = -Ret;
		
		return Ret;
	}

	public static int GetSmallPart(int Total) {
		// Calculate the closest small part to fit this total, that correlates to 
		// the golden cut.
		int Tot = (Total>0) ? Total : -Total;
		int Ret = doGetClosestRatio(true,Tot);
		if (Total <= 0) Ret = -Ret;

		return Ret;
	} 

	public static int GetTotalFromLargePart(int Large) {
		int L = (Large>0) ? Large : -Large;
		int Ret = doGetTotalFromLargePart(L);
		if (Large <= 0) Ret = -Ret;

		return Ret;
	}
	public static int GetTotalFromSmallPart(int Small) {
		int S = (Small>0) ? Small : -Small;
		int Ret = doGetTotalFromSmallPart(S);
		if (Small <= 0) Ret = -Ret;

		return Ret;
	}

	/**
	 * Walks down repeated large parts from Total, stopping at the first value at or below
	 * TargetValue, then returns whichever of that value and the one before it is nearer. Zero or
	 * negative inputs give 0.
	 */
	public static int GetClosestGoldenCutValue(int Total, int TargetValue) {
		int Val = 0;
		
		if (TargetValue != 0 && TargetValue >=0 && Total > 0) {
			int ParentVal = Total;
			int ChildVal;
			
			for (ChildVal = Total; 
					 ChildVal > TargetValue; 
					 ParentVal = ChildVal, ChildVal = GetLargePart(ChildVal));
				
			if ( Math.abs(TargetValue - ParentVal) < Math.abs(TargetValue - ChildVal) ) {
				Val = ParentVal;
			} else {
				Val = ChildVal;
			}
		}
		
		return Val;
		
	}
	
	//
	// Generate the total (a + b), when you KNOW that a/b ~= 1.61
	//
	public static int doGetTotalFromLargePart(int Large) {
		// Starts from the rounded-down estimate and steps up until the large part reaches Large.
		int Total = (int) ((float)Large * GoldenCutRatio);
		
		while (Large > GetLargePart(Total)) {
			Total++;
		}
		
		return Total;
	}	
	   
	public static int doGetTotalFromSmallPart(int Small) {
		// a + b = Total
		// Total ~= b * 1.618 * 1.618
		
		int Total = (int) ((float)Small * GoldenCutRatio *GoldenCutRatio);
		
		while (Small > GetSmallPart(Total)) {
			Total++;
		}
		
		return Total;
	}

	//
	// If GetSmall, then get the value that gives the smallest ration of Smaller:Bigger, closest to golden ratio 1.618f
	// If !GetSmall then get the value that provides the largest ratio of Bigger:Smaller, close to golden ratio 1.618f
	//
	private static int doGetClosestRatio(boolean GetSmall, int Total) {
		// 2.6179242 is the ratio squared, so Small estimates Total minus Large. Example: 100 gives
		// 61 and 38, which sum to 99.
		int Large = (int) ((float)Total / GoldenCutRatio);
		int Small = (int) ((float)Total / 2.6179242f);
		float Diff1 = 0.0f;
		float Diff2 = 0.0f;

		// Truncation can leave the two parts one short of Total; that unit goes to whichever part
		// keeps the ratio nearer 1.618.
		if (Large + Small == Total) {
			// Return correct part
			if (GetSmall) return Small;
			return Large;
		}

		
		// In some cases, this will return the WRONG 'bigger' or smaller because of rounding errors.
		// So we'll calculate the 2 ratios from this and that.
		// One of the ratios should be much much better than the other.

		Diff1 = (float)(Large+1) / (float)Small;
		Diff2 = (float)(Large) / (float)(Small+1); 
	
		//
		// Determine which ratio is closer to the Golden cut (1.618f);
		//
		if ( Math.abs(GoldenCutRatio - Diff1) < Math.abs(GoldenCutRatio - Diff2)  ) 
		{
			Large++;
		} else {
			Small++;
		}
		
		// Return correct part
		if (GetSmall) return Small;
		return Large;
	}

	
	

	
}
