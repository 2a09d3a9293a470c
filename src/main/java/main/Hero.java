package main;

/**
 * The player's fighter on the maps.
 */
final class Hero extends Actor {

	short[][] skillFrames;
}
