/*
 * Stores guess-factor statistics split by segmentation axes. Per-axis indices taken from the bot
 * or an enemy are combined into one flat segment index. Each segment holds a bucket profile
 * updated as a rolling average, plus its peak, root mean square and its shot, hit and count
 * tallies. Fitness compares peak to RMS, and the best guess factor comes from the highest bucket.
 */
package synapse;

import synapse.segmentation.Axis;

public class Segmentation {
	private float[][] data;
	private float[] peak;
	private float[] rootmeansquare;
	private long[] count;
	private long[] shots, hits;
	private Axis[] axes;
	
	public final static boolean USE_VALUE_MULTIPLIERS = true, NOT_USE_VALUE_MULTIPLIERS = false;
	
	private final int numWavebuckets;
	
	private final float valueMultiplier;
	private final float raDepth;
	
	public Segmentation(int numWavebuckets, Axis[] axes) {
		// Defaults to a rolling depth of 200 with axis value multipliers applied.
		this(numWavebuckets, axes, 200, USE_VALUE_MULTIPLIERS);
	}
	
	public Segmentation(int numWavebuckets, Axis[] axes, float rollingDepth, boolean useValueMultipliers) {
		this.numWavebuckets = numWavebuckets;
		this.axes = axes;
		
		int numSeg = 1;
		float valueMultiplier = 1;
		
		for (Axis axis : axes) {
			// The segment count is the product of the axis sizes, e.g. axes of 3 and 5 give 15.
			numSeg *= axis.getNumSegments();
			if (useValueMultipliers) {
				valueMultiplier *= axis.getValueMultiplier(); 
			}
		}
		
		this.valueMultiplier = valueMultiplier;
		
		data = new float[numSeg][numWavebuckets];
		peak = new float[numSeg];
		rootmeansquare = new float[numSeg];
		count = new long[numSeg];
		shots = new long[numSeg];
		hits = new long[numSeg];
		
		this.raDepth = rollingDepth;
	}
	
	public float getMaximum(int index) {
		return peak[index];
	}
	
	public float[] getBuckets(int index) {
		return data[index];
	}
	
	/**
	 * Mixed-radix flattening: with axes of 3 and 5 segments, indices (2, 4) give 2*5 + 4 = 14.
	 */
	private int getIndex(int[] segmentIndices) {
		int index = 0;
		for (int i = 0; i < segmentIndices.length; i++) {
			index *= axes[i].getNumSegments();
			index += segmentIndices[i];
		}
		return index;
	}
	
	public int getDepth() {
		return axes.length;
	}

	public long getShots(int index) {
		return shots[index];
	}

	public float getHitRatio(int index) {
		if (shots[index] == 0) return 0;
		return ((float) hits[index]) / ((float) shots[index]);
	}
	
	public void clearHits() {
		for (int i = 0; i < data.length; i++) {
			// Resets hits and counts for every segment; shots and bucket profiles are kept.
			hits[i] = count[i] = 0;
		}
	}
	
	public float getFitness(int index) {
		if (rootmeansquare[index] == 0) return 0;
		// A flat profile has peak equal to RMS, so its fitness equals the multiplier, and sharper
		// peaks score higher. A segment that was never updated has RMS 0 and returns 0.
		return valueMultiplier * peak[index] / rootmeansquare[index];
	}
	
	public float getBestGuessFactor(int segmentIndex) {
		// Starts at the middle bucket, so an all-zero profile yields a guess factor near 0. The
		// strict comparison keeps the earliest of equal maxima. The bucket centre maps onto -1..1:
		// with 31 buckets, bucket 15 gives 2*15.5/31 - 1 = 0.
		int bucket = data[segmentIndex].length / 2;
		float max = 0;
		for (int i = 0; i < data[segmentIndex].length; i++) {
			if (data[segmentIndex][i] > max) {
				max = data[segmentIndex][i];
				bucket = i;
			}
		}
		return 2 * (bucket + 0.5f) / data[segmentIndex].length - 1;
	}
	
	@Override
	public String toString() {
		String s = "";
		
		for (Axis axis : axes) {
			if (!s.isEmpty())
				s += " / ";
			s += axis;
		}
		
		if (s.isEmpty())
			return "none";
		
		return s;
	}
	
	public void registerHit(float guessFactor, int index, boolean fired, float weight) {
		count[index]++;
		
		float totalSquares = 0;
		
		// Maps guess factors -1..1 onto 0..numWavebuckets. At exactly 1 the result equals
		// numWavebuckets, which works because bucket only sets distances below and is never used
		// as an array index.
		int bucket = (int) (numWavebuckets * (guessFactor / 2 + 0.5));
		
		// Cleared so the loop below can rebuild the maximum from the updated buckets.
		peak[index] = 0;
		
		if (fired) {
			shots[index]++;
		}
		
		// Rolling average towards a peak that halves with each bucket of distance
		for (int i = 0; i < numWavebuckets; i++) {
			float newValue = (float) Math.pow(0.5, Math.abs(bucket - i));

			// Weighted rolling average: with depth 200 and weight 1, each bucket keeps 200/201 of
			// its old value.
			data[index][i] = (data[index][i] * raDepth + newValue * weight) / (raDepth + weight);
			
			totalSquares += data[index][i] * data[index][i];
			
			if (data[index][i] > peak[index]) {
				peak[index] = data[index][i];
			}
		}
		rootmeansquare[index] = (float) Math.sqrt(totalSquares / numWavebuckets);
	}
	
	public void registerSuccess(int index) {
		count[index]++;
		hits[index]++;
	}
	
	public int getIndex(BaseBot bot) {
		int[] seg = new int[axes.length];
		for (int i = 0; i < axes.length; i++) {
			// Each axis reports its own index, and getIndex(int[]) folds them into one.
			seg[i] = axes[i].getSegmentationIndex(bot);
		}
		return getIndex(seg);
	}
	
	public int getIndex(Enemy e) {
		int[] seg = new int[axes.length];
		for (int i = 0; i < axes.length; i++) {
			seg[i] = axes[i].getSegmentationIndex(e);
		}
		return getIndex(seg);
	}
}
