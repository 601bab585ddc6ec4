package synapse.segmentation;

import synapse.BaseBot;
import synapse.Enemy;

/**
 * Whether the speed dropped (0), held (1) or grew (2) since the last look at the robot.
 */
public class Acceleration extends Axis {

	public Acceleration() {
		this(3);
	}

	public Acceleration(int numSegments) {
		super(numSegments, 3);
	}

	@Override
	protected double getValue(BaseBot bot) {
		return Math.signum(Math.abs(bot.velocity) - Math.abs(bot.oldVelocity)) + 1;
	}

	@Override
	protected double getValue(Enemy e) {
		return Math.signum(Math.abs(e.velocity) - Math.abs(e.oldVelocity)) + 1;
	}

	@Override
	public String toString() {
		return "Acceleration";
	}
}
