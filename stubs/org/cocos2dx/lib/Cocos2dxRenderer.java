package org.cocos2dx.lib;

/**
 * Stand-in for the cocos2d-x engine's renderer: keeps the frame interval, in seconds, that its
 * frame loop would wait between frames.
 */
public class Cocos2dxRenderer {
	public static double sAnimationInterval = 1.0 / 60.0;

	public static void setAnimationInterval(double animationInterval) {
		sAnimationInterval = animationInterval;
	}
}
