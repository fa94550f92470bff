/**
 * A moving point of the game: a shot, a pickup, a drop, an effect or a piece of rubble. What dx, dy
 * and flags mean depends on the list the sprite is in; GameLoopThread says which.
 */
class Sprite {

	int x, y, dx, dy, flags;
	Sprite next, prev;

	/**
	 * The sprite is not put in any list here; the caller links next itself.
	 */
	Sprite(GameCanvas owner, int x, int y, int dx, int dy, int flags) {
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
		this.flags = flags;
	}
}
