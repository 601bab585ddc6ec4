package synapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Job 5: the surfer dodges the enemy's waves.
 */
public class AutoSurferTest {

	/**
	 * Head-on fire, such as sample.TrackFire's, misses a robot that merely orbits as much as one
	 * that surfs, so the enemy here leads its aim as if we drove straight on: that hits an orbit,
	 * measured at about half its bullets when every spot of a wave is as dangerous as another,
	 * and about one in twenty when the surfer learns where the bullets come.
	 */
	@Test
	public void dodgesAnAimedGun() throws Exception {
		Battles.Record battle = Battles.run(6, Battles.GEOMANCY + ",testbots.LinearFire*", 5, new Battles.Record());
		assertTrue("hit share " + battle.hitShare(1, 0), battle.hitShare(1, 0) < 0.25);
	}

	private static BotState state(double velocity, double heading) {
		StubBot bot = new StubBot();
		bot.location = new Point2D.Double(400, 300);
		bot.velocity = velocity;
		bot.heading = heading;
		return new BotState(bot);
	}

	@Test
	public void iteratesUnderRobocodesMovementRules() {
		BotState s = state(0, 0).iterate(0); // speeds up by 1 a tick
		assertEquals(301, s.location.y, 1e-9);
		assertEquals(303, s.iterate(0).location.y, 1e-9);
		assertEquals(308, state(8, 0).iterate(0).location.y, 1e-9); // up to 8
		assertEquals(300 - 6, state(-8, 0).iterate(0).location.y, 1e-9); // brakes by 2
		assertEquals(300.5, state(-1, 0).iterate(0).location.y, 1e-9); // stops in half a tick, then speeds up
		// Turns at 10 - 0.75 * 8 = 4 degrees a tick at top speed.
		BotState turned = state(8, 0).iterate(Math.PI / 3);
		assertEquals(400 + 8 * Math.sin(Math.toRadians(4)), turned.location.x, 1e-9);
		// Backs up toward a heading behind it.
		assertEquals(299, state(0, 0).iterate(Math.PI).location.y, 1e-9);
	}

	/** A segmentation's rolling depth falls with its share of the axes: 7.5 - 6.8 / 5 with one of five. */
	@Test
	public void segmentationsLearnAtTheirDepth() throws Exception {
		Field segments = AutoSurfer.class.getDeclaredField("segments");
		segments.setAccessible(true);
		segments.set(null, null);
		new AutoSurfer(new StubBot());
		Segmentation velocityOnly = ((Segmentation[]) segments.get(null))[1];
		velocityOnly.registerHit(0, 0, false, 1);
		assertEquals(1 / (7.5 - 6.8 / 5 + 1), velocityOnly.getMaximum(0), 1e-6);
	}

	@Test
	public void guessFactorsSpanTheWave() {
		Wave w = new Wave(new Point2D.Double(400, 100), new Point2D.Double(400, 500), 0, 2, -1, 0, new int[1], 0);
		assertEquals(0, Wave.getGuessFactor(w, 400, 400), 1e-9);
		double edge = w.extent / 2;
		assertEquals(-1, Wave.getGuessFactor(w, 400 + 300 * Math.sin(edge), 100 + 300 * Math.cos(edge)), 1e-9);
		assertEquals(1, Wave.getGuessFactor(w, 400 - 300 * Math.sin(edge), 100 + 300 * Math.cos(edge)), 1e-9);
		assertEquals(1, Wave.getGuessFactor(w, 100, 100), 1e-9); // beyond the escape angle
	}
}
