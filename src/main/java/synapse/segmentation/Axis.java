package synapse.segmentation;

import synapse.BaseBot;
import synapse.Enemy;
import synapse.Util;

/**
 * One way to tell a target's situations apart: a value of the robot aimed at, from 0 to maxValue,
 * cut into equal segments; values beyond maxValue fall into the last one. The BaseBot form reads
 * our own robot as the enemy sees it when it aims at us, the Enemy form reads the target of our
 * gun.
 */
public abstract class Axis {
	private final int numSegments;
	private final double maxValue;

	protected Axis(int numSegments, double maxValue) {
		this.numSegments = numSegments;
		this.maxValue = maxValue;
	}

	public int getNumSegments() {
		return numSegments;
	}

	/**
	 * Each axis in a segmentation splits its waves among more rows, which then look sharper on
	 * fewer waves; this discount lets a simpler segmentation win a tie.
	 */
	public float getValueMultiplier() {
		return 0.9f;
	}

	public int getSegmentationIndex(BaseBot bot) {
		return segment(getValue(bot));
	}

	public int getSegmentationIndex(Enemy e) {
		return segment(getValue(e));
	}

	protected abstract double getValue(BaseBot bot);

	protected abstract double getValue(Enemy e);

	private int segment(double value) {
		return (int) Util.limit(0, value / maxValue * numSegments, numSegments - 1);
	}
}
