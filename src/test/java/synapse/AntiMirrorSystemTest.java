package synapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 6: the anti-mirror system takes over drive and gun from the surfer and the gun while the
 * target mirrors us, and only then. Its bullets are the only ones of power 2 exactly.
 */
public class AntiMirrorSystemTest {

	private static int powerTwoHits(String enemy) throws Exception {
		int hits = 0;
		for (Battles.Shot shot : Battles.run(3, Battles.GEOMANCY + "," + enemy, 6, new Battles.Record()).shots.values())
			if (shot.owner == 0 && shot.power == 2 && shot.victim == 1)
				hits++;
		return hits;
	}

	@Test
	public void beatsAMirroringRobotOnly() throws Exception {
		assertTrue(powerTwoHits("testbots.Mirror*") >= 10);
		assertEquals(0, powerTwoHits("sample.SpinBot"));
	}

	@Test
	public void isNeededWhileTheLiveTargetMirrorsUs() {
		StubBot bot = new StubBot();
		AntiMirrorSystem ams = new AntiMirrorSystem(bot);
		bot.target.live = true;
		for (int t = 0; t < 100; t++) {
			bot.tick(200 + t, 150 + t);
			bot.target.location.setLocation(800 - bot.oldLocation.x, 600 - bot.oldLocation.y);
			bot.target.ctime = bot.time;
			ams.tick();
		}
		assertTrue(ams.isNeeded());
		bot.target.live = false;
		assertFalse(ams.isNeeded());
		bot.target.live = true;
		for (int t = 0; t < 30; t++) {
			bot.tick(300, 250);
			bot.target.location.setLocation(700, 200);
			bot.target.ctime = bot.time;
			ams.tick();
		}
		assertFalse(ams.isNeeded());
	}
}
