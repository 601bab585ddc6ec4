/*
 * Runs five rounds against sample.Walls and checks, from each turn snapshot and the results, that
 * Geomancy printed no exception, was never disabled and scored.
 */
package synapse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;
import robocode.control.snapshot.RobotState;

/**
 * Job 1: Robocode loads the robot and it fights whole battles, with no error and without being
 * disabled.
 */
public class GeomancyTest {

	@Test
	public void fightsWholeBattles() throws Exception {
		final boolean[] disabled = {false};
		Battles.Record battle = Battles.run(5, Battles.GEOMANCY + ",sample.Walls", 1, new Battles.Record() {
			@Override
			protected void turn(ITurnSnapshot turn) {
				IRobotSnapshot geomancy = turn.getRobots()[0];
				// An active robot at zero energy is disabled in Robocode, so that pair on any turn
				// sets the flag; the one-element array lets the anonymous record write it.
				disabled[0] |= geomancy.getState() == RobotState.ACTIVE && geomancy.getEnergy() == 0;
			}
		});
		assertFalse(battle.output.toString(), battle.output.toString().contains("Exception"));
		assertFalse("disabled", disabled[0]);
		assertTrue("never scores", battle.results[0].getScore() > 0);
	}
}
