package synapse;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RandomFactory;
import robocode.control.RobocodeEngine;
import robocode.control.RobotSpecification;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.BattleErrorEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.BulletState;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.ITurnSnapshot;

/**
 * Runs real battles in Robocode's engine, headless, in a Robocode home under target/ that holds
 * the sample robots, and a development path to the robot's classes and to a copy of the test
 * robots' (the test classes beside them keep Robocode from loading the robot).
 */
public class Battles {
	public static final String GEOMANCY = "synapse.Geomancy*";
	private static RobocodeEngine engine;

	private static RobocodeEngine engine() throws IOException {
		if (engine == null) {
			Path home = Paths.get("target", "robocode-test").toAbsolutePath();
			Files.createDirectories(home.resolve("robots"));
			Files.createDirectories(home.resolve("config"));
			for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
				Path jar = Paths.get(entry);
				if (jar.getFileName().toString().startsWith("robocode.samples"))
					Files.copy(jar, home.resolve("robots").resolve(jar.getFileName()), StandardCopyOption.REPLACE_EXISTING);
			}
			Path testbots = Files.createDirectories(home.resolve("testbots/testbots"));
			for (String robot : new String[] {"Mirror", "LinearFire"})
				Files.copy(Paths.get("target/test-classes/testbots", robot + ".class"), testbots.resolve(robot + ".class"),
						StandardCopyOption.REPLACE_EXISTING);
			Files.write(home.resolve("config/robocode.properties"), ("robocode.options.development.path="
					+ Paths.get("target", "classes").toAbsolutePath() + "," + testbots.getParent() + "\n").getBytes());
			engine = new RobocodeEngine(home.toFile());
		}
		return engine;
	}

	/**
	 * Runs rounds on an 800x600 field, with the engine's random start positions seeded, and
	 * records them; Geomancy, when named, comes first so that its index is 0.
	 */
	public static <R extends Record> R run(int rounds, String robots, long seed, R record) throws IOException {
		RobocodeEngine engine = engine();
		RobotSpecification[] specs = engine.getLocalRepository(robots);
		assertEquals("robots found of " + robots, robots.split(",").length, specs.length);
		RandomFactory.resetDeterministic(seed);
		engine.addBattleListener(record);
		try {
			engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600), specs), true);
		} finally {
			engine.removeBattleListener(record);
		}
		assertEquals("battle errors", "", record.errors.toString());
		return record;
	}

	/**
	 * What a battle's turn snapshots showed: robot 0's console output and every bullet, by round
	 * and id. Override turn to measure more.
	 */
	public static class Record extends BattleAdaptor {
		public final StringBuilder output = new StringBuilder(), errors = new StringBuilder();
		public final Map<String, Shot> shots = new LinkedHashMap<String, Shot>();
		public BattleResults[] results;

		@Override
		public void onTurnEnded(TurnEndedEvent e) {
			ITurnSnapshot turn = e.getTurnSnapshot();
			output.append(turn.getRobots()[0].getOutputStreamSnapshot());
			for (IBulletSnapshot b : turn.getBullets()) {
				String key = turn.getRound() + ":" + b.getBulletId();
				Shot shot = shots.get(key);
				if (shot == null && !b.isExplosion()) // a dying robot's explosion is no shot
					shots.put(key, shot = new Shot(turn.getRound(), b.getOwnerIndex(), b.getPower()));
				if (shot != null && b.getState() == BulletState.HIT_VICTIM)
					shot.victim = b.getVictimIndex();
			}
			turn(turn);
		}

		protected void turn(ITurnSnapshot turn) {
		}

		@Override
		public void onBattleCompleted(BattleCompletedEvent e) {
			results = e.getIndexedResults();
		}

		@Override
		public void onBattleError(BattleErrorEvent e) {
			errors.append(e.getError()).append('\n');
		}

		/** The share of robot owner's bullets that hit robot victim. */
		public double hitShare(int owner, int victim) {
			int fired = 0, hit = 0;
			for (Shot shot : shots.values()) {
				if (shot.owner == owner) {
					fired++;
					if (shot.victim == victim)
						hit++;
				}
			}
			return (double) hit / fired;
		}
	}

	public static class Shot {
		public final int round, owner;
		public final double power;
		public int victim = -1;

		Shot(int round, int owner, double power) {
			this.round = round;
			this.owner = owner;
			this.power = power;
		}
	}
}
