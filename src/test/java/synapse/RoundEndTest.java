package synapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;
import robocode.control.snapshot.RobotState;
import robocode.util.Utils;

/**
 * Jobs 7, 8 and 9, what a person sees of a duel: the victory dance, the debug painting and the
 * statistics at each round's end. One battle with painting on serves all three.
 */
public class RoundEndTest {
	private static final int ROUNDS = 3;
	private static Battles.Record battle;
	private static boolean paintEnabled;
	private static int[] danceTurns = new int[ROUNDS];

	@BeforeClass
	public static void fightWithPaintingOn() throws Exception {
		// Robocode's window sets up Java's fonts; headless, the robot would be the first to use
		// them, which its sandbox forbids.
		new Font(Font.DIALOG, Font.PLAIN, 12).getFontName();
		battle = Battles.run(ROUNDS, Battles.GEOMANCY + ",sample.SpinBot", 7, new Battles.Record() {
			IRobotSnapshot last;

			@Override
			protected void turn(ITurnSnapshot turn) {
				IRobotSnapshot geomancy = turn.getRobots()[0];
				if (turn.getTurn() == 1)
					enablePainting(geomancy);
				paintEnabled |= geomancy.isPaintEnabled();
				// A dancing turn: the enemy is dead, the body turns at the top rate of 10 degrees
				// and the scan colour changes.
				if (last != null && turn.getRobots()[1].getState() == RobotState.DEAD
						&& geomancy.getState() != RobotState.DEAD
						&& Math.abs(Utils.normalRelativeAngle(geomancy.getBodyHeading() - last.getBodyHeading())
								- Math.toRadians(10)) < 1e-9
						&& geomancy.getScanColor() != last.getScanColor())
					danceTurns[turn.getRound()]++;
				last = geomancy;
			}
		});
	}

	/** IBattleManager.setPaintEnabled, reached in the engine's own class loader. */
	private static void enablePainting(IRobotSnapshot robot) {
		try {
			ClassLoader engine = robot.getClass().getClassLoader();
			Object container = Class.forName("net.sf.robocode.core.Container", true, engine).getField("cache").get(null);
			Class<?> battleManager = Class.forName("net.sf.robocode.battle.IBattleManager", true, engine);
			Object manager = container.getClass().getMethod("getComponent", Class.class).invoke(container, battleManager);
			battleManager.getMethod("setPaintEnabled", int.class, boolean.class).invoke(manager, 0, true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void dancesAfterEveryWin() {
		for (int round = 0; round < ROUNDS; round++)
			assertTrue("round " + round + ": " + danceTurns[round] + " turns", danceTurns[round] >= 10);
	}

	@Test
	public void paintsWithoutErrors() {
		assertTrue(paintEnabled);
		assertFalse(battle.output.toString(), battle.output.toString().contains("Exception"));
	}

	@Test
	public void printsEachRoundsStatistics() {
		Matcher stats = Pattern.compile("(\\d+) of (\\d+) shots fired hit").matcher(battle.output);
		for (int round = 0; round < ROUNDS; round++) {
			assertTrue(battle.output.toString(), stats.find());
			Set<String> fired = new HashSet<String>(), hit = new HashSet<String>();
			for (java.util.Map.Entry<String, Battles.Shot> shot : battle.shots.entrySet()) {
				if (shot.getValue().round == round && shot.getValue().owner == 0) {
					fired.add(shot.getKey());
					if (shot.getValue().victim == 1)
						hit.add(shot.getKey());
				}
			}
			// The win is handled before the event of the bullet that won it, and the dance never
			// returns, so the robot does not count that last hit.
			assertEquals(hit.size() - 1, Integer.parseInt(stats.group(1)));
			assertEquals(fired.size(), Integer.parseInt(stats.group(2)));
		}
		assertFalse(stats.find());
	}
}
