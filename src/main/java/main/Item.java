package main;

/**
 * A bag or shop entry. type 0-3 gems, 4-11 hero stones, 12-19 god stones, 20-21 potions, 22-23
 * life and rage sources, 24-28 key items; level is the gem level or the purchase count.
 */
public final class Item {

	short type;

	short level;

	short value;

	short price;

	short sellPrice;
}
