package synapse.segmentation;

import synapse.BaseBot;
import synapse.Enemy;

/**
 * Ticks that the last bullet fired at the robot took to cross the distance, up to 80.
 */
public class BulletFlightTime extends Axis {

	public BulletFlightTime() {
		this(5);
	}

	public BulletFlightTime(int numSegments) {
		super(numSegments, 80);
	}

	@Override
	protected double getValue(BaseBot bot) {
		return bot.lastIncomingBulletFlightTime;
	}

	@Override
	protected double getValue(Enemy e) {
		return e.lastIncomingBulletFlightTime;
	}

	@Override
	public String toString() {
		return "Bullet flight time";
	}
}
