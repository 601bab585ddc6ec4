package synapse;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;
import robocode.control.snapshot.RobotState;
import robocode.util.Utils;

/**
 * Job 2: once the radar has found the enemy of a duel, it scans it on every tick.
 */
public class SpotLightTest {

	@Test
	public void keepsTheDuelTargetInTheBeam() throws Exception {
		final int[] turns = {0, 0}; // turns since the enemy was first in the beam in its round, and those it was in
		Battles.run(3, Battles.GEOMANCY + ",sample.SpinBot", 2, new Battles.Record() {
			double radarHeading;
			int round = -1;
			boolean found;

			@Override
			protected void turn(ITurnSnapshot turn) {
				IRobotSnapshot geomancy = turn.getRobots()[0], enemy = turn.getRobots()[1];
				if (turn.getRound() != round) {
					round = turn.getRound();
					radarHeading = geomancy.getRadarHeading();
					found = false;
				}
				double sweep = Utils.normalRelativeAngle(geomancy.getRadarHeading() - radarHeading);
				double off = Utils.normalRelativeAngle(
						Math.atan2(enemy.getX() - geomancy.getX(), enemy.getY() - geomancy.getY()) - radarHeading);
				// The beam scans a robot whose body, 18 * sqrt(2) from its centre at most, it crosses.
				double body = Math.atan(25.5 / Math.hypot(enemy.getX() - geomancy.getX(), enemy.getY() - geomancy.getY()));
				boolean inBeam = Math.min(0, sweep) - body <= off && off <= Math.max(0, sweep) + body;
				radarHeading = geomancy.getRadarHeading();
				if (enemy.getState() == RobotState.DEAD || geomancy.getState() == RobotState.DEAD)
					return;
				found |= inBeam;
				if (found)
					turns[0]++;
				if (inBeam)
					turns[1]++;
			}
		});
		assertTrue(turns[1] + " of " + turns[0], turns[0] > 500 && turns[1] > 0.95 * turns[0]);
	}
}
