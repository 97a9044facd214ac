/*
 * Turns counts of one- to five-star ratings into their weighted mean, rounded up to a whole star.
 */
package com.rennofen.incitee.client.utils;

public class RatingStatistics {

	public static int mean(int oneStars, int twoStars, int threeStars, int fourStars, int fiveStars) {
		int output = 0;
		double score = 0.0;
		
		final int sum = oneStars + twoStars + threeStars + fourStars + fiveStars;
		if (sum > 0) {
			score = 1.00 * oneStars + 
					2.00 * twoStars + 
					3.00 * threeStars + 
					4.00 * fourStars +
					5.00 * fiveStars;
			// Counts 1,1,0,0,0 give 3/2 = 1.5, rounded up to 2; all-zero counts keep 0.
			output = (int) Math.ceil( score / sum ); 
		}
		
		return output;
	}

}
