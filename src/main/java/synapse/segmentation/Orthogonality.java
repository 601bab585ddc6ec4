package synapse.segmentation;

import synapse.BaseBot;
import synapse.Enemy;

/**
 * How much the robot drives across the line between the two robots: 0 along it, 1 square to it.
 */
public class Orthogonality extends Axis {

	public Orthogonality() {
		this(4);
	}

	public Orthogonality(int numSegments) {
		super(numSegments, 1);
	}

	@Override
	protected double getValue(BaseBot bot) {
		return Math.abs(Math.sin(bot.heading - bot.target.absoluteBearing));
	}

	@Override
	protected double getValue(Enemy e) {
		return Math.abs(Math.sin(e.heading - e.absoluteBearing));
	}

	@Override
	public String toString() {
		return "Orthogonality";
	}
}
