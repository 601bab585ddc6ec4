package synapse.segmentation;

import synapse.BaseBot;
import synapse.Enemy;

/**
 * Ticks since the robot last stood still or turned back, up to 60.
 */
public class LastStopped extends Axis {

	public LastStopped() {
		this(5);
	}

	public LastStopped(int numSegments) {
		super(numSegments, 60);
	}

	@Override
	protected double getValue(BaseBot bot) {
		return bot.time - bot.lastStopped;
	}

	@Override
	protected double getValue(Enemy e) {
		return e.ctime - e.lastStopped;
	}

	@Override
	public String toString() {
		return "Last stopped";
	}
}
