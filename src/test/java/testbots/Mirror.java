package testbots;

import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * A test robot that drives each turn to the mirror image, through the battlefield's centre, of
 * the robot it scans. It never fires.
 */
public class Mirror extends LinearFire {

	public void onScannedRobot(ScannedRobotEvent e) {
		double bearing = lockRadar(e);
		double x = getBattleFieldWidth() - getX() - e.getDistance() * Math.sin(bearing) - getX();
		double y = getBattleFieldHeight() - getY() - e.getDistance() * Math.cos(bearing) - getY();
		double turn = Utils.normalRelativeAngle(Math.atan2(x, y) - getHeadingRadians());
		setTurnRightRadians(Math.atan(Math.tan(turn)));
		setAhead(Math.hypot(x, y) * Math.cos(turn));
	}
}
