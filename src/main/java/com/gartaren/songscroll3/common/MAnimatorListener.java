package com.gartaren.songscroll3.common;

/**
 * The app's name for the common animator listener with empty methods.
 */
public class MAnimatorListener extends com.gartaren.common.hmi.anim.MAnimatorListener {
}
