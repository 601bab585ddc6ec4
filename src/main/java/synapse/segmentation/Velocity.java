/*
 * Cuts a robot's speed into equal bands from 0 to top speed, five by default.
 */
package synapse.segmentation;

import robocode.Rules;
import synapse.BaseBot;
import synapse.Enemy;

/**
 * Speed, up to Robocode's top speed of 8.
 */
public class Velocity extends Axis {

	public Velocity() {
		this(5);
	}

	public Velocity(int numSegments) {
		super(numSegments, Rules.MAX_VELOCITY);
	}

	@Override
	protected double getValue(BaseBot bot) {
		// Unsigned: backing up at 8 lands in the same band as driving ahead.
		return Math.abs(bot.velocity);
	}

	@Override
	protected double getValue(Enemy e) {
		return Math.abs(e.velocity);
	}

	@Override
	public String toString() {
		return "Velocity";
	}
}
