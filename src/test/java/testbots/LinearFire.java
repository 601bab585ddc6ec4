package testbots;

import robocode.AdvancedRobot;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * A test robot that stands still, keeps its radar on the robot it scans and fires where that
 * robot's present speed and heading would take it.
 */
public class LinearFire extends AdvancedRobot {
	private static final double POWER = 2;

	public void run() {
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		while (true) {
			if (getRadarTurnRemaining() == 0)
				setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
			execute();
		}
	}

	/** Swings the radar past the scanned robot, and returns its absolute bearing. */
	protected double lockRadar(ScannedRobotEvent e) {
		double bearing = getHeadingRadians() + e.getBearingRadians();
		setTurnRadarRightRadians(2 * Utils.normalRelativeAngle(bearing - getRadarHeadingRadians()));
		return bearing;
	}

	public void onScannedRobot(ScannedRobotEvent e) {
		double bearing = lockRadar(e);
		setFire(POWER);
		double lead = Math.asin(e.getVelocity() * Math.sin(e.getHeadingRadians() - bearing) / Rules.getBulletSpeed(POWER));
		setTurnGunRightRadians(Utils.normalRelativeAngle(bearing + lead - getGunHeadingRadians()));
	}
}
