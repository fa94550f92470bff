/**
 * A brick of the field, made from a brickLayout row {flags, type, column, row}. Its y is its bottom
 * edge; the loop adds the type's height when the brick comes on the wall.
 */
class Brick {

	int x, y, dx, dy, hp, type, flags, timer, frame, facing;
	Brick next, prev;

	Brick(GameCanvas owner, short[] entry) {
		flags = entry[0];
		type = entry[1];
		// Columns and rows are both 17 px, so column 5, row 11 gives x 85, y 187.
		x = entry[2] * 17;
		y = entry[3] * 17;
		// A hit of the ship costs a brick 20, so one touch breaks it.
		hp = 20;
	}
}
