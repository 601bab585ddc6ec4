/*
 * Drives a robot made of modules. run() builds the movement, gun, anti-mirror and helper modules,
 * then loops forever: it refreshes base state, picks either regular movement and gun or the
 * anti-mirror system, ticks every module in insertion order and executes. After a win only
 * movement ticks while the body, gun and radar spin. Painting is handed to each module.
 */
package synapse;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Hashtable;
import java.util.Vector;

import robocode.Rules;

public class Geomancy extends BaseBot {
	
	private Module
		movement,
		gun;
	
	private AntiMirrorSystem ams;

	public void run() {
		location = new Point2D.Double(0, 0);
		oldLocation = new Point2D.Double(0, 0);
		oldOldLocation = new Point2D.Double(0, 0);
		
		movement = new AutoSurfer(this);
		gun = new AutoSegmentedGun(this);
		ams = new AntiMirrorSystem(this);
		
		modules = new Vector<Module>(4);
		modules.add(new Intel(this));
		modules.add(new SpotLight(this));
		modules.add(movement);
		modules.add(gun);
		modules.add(ams);
		
		setColors(
				new Color(0, 0, 0),
				new Color(255, 77, 0),
				new Color(223,218,169),
				new Color(255,255,255),
				new Color(223,218,169));
		
		targets = new Hashtable<String, Enemy>();
		target = new Enemy();
		// Any real enemy scans closer than 70% of this, so Intel replaces this placeholder target
		// on the first scan.
		target.distance = Integer.MAX_VALUE;
		
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		
		while (true) {
			super.updateInternalVars();
			// Swap between regular modules and the anti-mirror system when needed
			if (ams.isNeeded() != ams.active) {
				movement.setActive(ams.active);
				gun.setActive(ams.active);
				ams.setActive(!ams.active);
			}
			
			for (Module m : modules) m.tick();
			
			execute();
		}
	}
	
	@Override
	public void onWin() {
		// With turn compensation off, the body, gun and radar all spin together at their maximum
		// rates.
		setAdjustGunForRobotTurn(false);
		setAdjustRadarForGunTurn(false);
		while (true) {
			super.updateInternalVars();
			setScanColor(Color.getHSBColor((float) Math.random(), 1, 1));
			setTurnRightRadians(Rules.MAX_TURN_RATE_RADIANS);
			setTurnGunRightRadians(Rules.GUN_TURN_RATE_RADIANS);
			setTurnRadarRightRadians(Rules.RADAR_TURN_RATE_RADIANS);
			movement.tick();
			execute();
		}
	}
	
	@Override
	public void onPaint(Graphics2D g) {
		g.setFont(g.getFont().deriveFont(12f));
		for (Module m : modules) {
			m.doPaint(g);
		}
	}

}
