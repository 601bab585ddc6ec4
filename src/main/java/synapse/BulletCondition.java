package synapse;

/**
 * What became of a wave's bullet.
 */
public enum BulletCondition {
	ARRIVING, MISSED_TARGET, HIT_TARGET, HIT_BULLET
}
