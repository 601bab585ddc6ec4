package synapse;

import robocode.Event;
import robocode.util.Utils;

/**
 * The radar. It sweeps, which shows every enemy once a turn of the radar, until a duel's target
 * is in the beam; from then on it swings past the target each tick, twice as far as the target
 * is off the beam, so that the beam covers it on every tick. A target missed on one tick, when
 * the radar could not turn that far, is swung at from where it was last seen.
 */
public class SpotLight extends Module {

	private BaseBot bot;

	public SpotLight(BaseBot bot) {
		this.bot = bot;
	}

	@Override
	public void tick() {
		if (bot.getOthers() == 1 && bot.target.live && bot.time - bot.target.ctime <= 1)
			bot.setTurnRadarRightRadians(2 * Utils.normalRelativeAngle(
					Util.absoluteBearing(bot.location, bot.target.location) - bot.getRadarHeadingRadians()));
		else
			bot.setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
	}

	@Override
	public void useEvent(Event e) {
	}
}
