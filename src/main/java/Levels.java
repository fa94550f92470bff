/**
 * The levels, as plain tables. Each layout is sorted by row, since the frame loop stops its scan at
 * the first entry not yet due. Bricks are {flags, type, column, row}; types 5 and up are movers,
 * type 4 the boss's parts. Pickups are {kind, column, row}, and row 0 means "given on a respawn".
 * Drops are {enemy type, column, row}.
 */
final class Levels {

	/**
	 * Columns run 0 to 6, and a column's x plus the type's width must stay within 119, so a 34 px
	 * brick can start no further right than column 5. Every row must lie below the level's
	 * SPAWN_LIMITS value.
	 */
	static final short[][][] BRICKS = {
		{
			{ 0, 0, 1, 11 }, { 0, 0, 5, 11 },
			{ 0, 1, 2, 13 },
			{ 1, 0, 0, 15 }, { 1, 0, 6, 15 },
			{ 0, 5, 3, 16 },
			{ 0, 2, 3, 18 },
			{ 8, 0, 1, 20 }, { 0, 0, 5, 20 },
			{ 0x10, 0, 3, 22 },
			{ 0x12, 6, 0, 23 },
			{ 0x400, 0, 5, 25 },
			{ 2, 3, 1, 27 },
			{ 0x209, 7, 4, 28 },
			{ 0x20, 0, 2, 30 },
			{ 0, 1, 4, 32 },
			{ 4, 0, 1, 34 },
			{ 0x40, 1, 3, 36 },
			{ 0x21, 8, 0, 37 },
			{ 0x80, 0, 5, 39 },
			{ 0x100, 0, 6, 41 },
			{ 0, 0, 0, 43 }, { 0, 1, 2, 43 },
			{ 0x404, 9, 4, 45 },
			{ 1, 2, 1, 47 }, { 8, 0, 5, 47 },
			{ 0, 0, 0, 50 }, { 0, 0, 3, 50 }, { 0, 0, 6, 50 },
			// The boss: 3 x 2 parts under one image
			{ 1, 4, 2, 55 }, { 8, 4, 3, 55 }, { 1, 4, 4, 55 },
			{ 0, 4, 2, 56 }, { 0x40, 4, 3, 56 }, { 0, 4, 4, 56 },
		},
		{
			{ 0x10, 0, 2, 11 }, { 0, 0, 5, 12 },
			{ 0x40, 1, 0, 13 },
			{ 0xc0, 10, 3, 14 },
			{ 2, 1, 4, 16 },
			{ 0x21, 0, 1, 18 },
			{ 8, 11, 5, 19 },
			{ 4, 0, 3, 21 },
			{ 0x400, 1, 0, 23 },
			{ 0x601, 5, 2, 24 },
			{ 0x100, 1, 4, 26 },
			{ 0x18, 0, 1, 28 },
			{ 0x80, 6, 5, 29 },
			{ 0, 3, 2, 31 },
			{ 0x80, 2, 0, 33 },
			{ 0x24, 7, 3, 34 },
			{ 0x40, 0, 0, 36 }, { 1, 0, 6, 36 },
			{ 0x11, 8, 1, 38 },
			{ 4, 1, 4, 40 },
			{ 0x408, 9, 2, 42 },
			{ 0, 0, 1, 44 }, { 0x20, 0, 5, 44 },
			{ 0x41, 11, 3, 46 },
			{ 8, 2, 0, 48 }, { 0x400, 0, 6, 48 },
			{ 0, 1, 1, 51 }, { 0, 1, 4, 51 },
			{ 8, 4, 2, 56 }, { 0x400, 4, 3, 56 }, { 8, 4, 4, 56 },
			{ 1, 4, 2, 57 }, { 1, 4, 3, 57 }, { 1, 4, 4, 57 },
		},
	};

	/**
	 * Kinds run 0 to 10. The row-0 entry sorts first, so it stays ahead of the rows the scan waits
	 * on.
	 */
	static final short[][][] PICKUPS = {
		{
			{ 0, 3, 0 },
			{ 1, 3, 8 }, { 0, 5, 14 }, { 4, 1, 21 }, { 2, 3, 26 }, { 5, 5, 31 },
			{ 7, 2, 37 }, { 8, 4, 42 }, { 0, 3, 48 }, { 6, 1, 52 },
		},
		{
			{ 3, 3, 0 },
			{ 9, 3, 9 }, { 10, 1, 15 }, { 3, 5, 22 }, { 4, 2, 27 }, { 0, 4, 33 },
			{ 6, 3, 39 }, { 5, 1, 45 }, { 2, 5, 50 },
		},
	};

	/**
	 * The enemy type picks a drop size in spriteFrames, so it must be 0 to 2.
	 */
	static final short[][][] ENEMIES = {
		{ { 0, 1, 12 }, { 1, 5, 24 }, { 2, 3, 40 } },
		{ { 2, 2, 14 }, { 0, 4, 30 }, { 1, 1, 45 } },
	};

	/** The row from which no more of a level comes in. */
	static final int[] SPAWN_LIMITS = { 60, 61 };

	/** Bit 1 the sideways legs, 2 the vertical legs, 4 the rise-and-sink cycle. */
	static final int[] BOSS_PATTERNS = { 3, 4 };
}
