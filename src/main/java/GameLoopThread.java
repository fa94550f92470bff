/**
 * Runs a vertically scrolling shooter one frame at a time on its own thread, and keeps all game
 * state in fields of the owning GameCanvas, which it changes directly. Each frame it advances the
 * scroll and the ship, moves every object list, and spawns bricks, pickups and enemies from the
 * owner's layout tables as new rows scroll in. It then runs the boss, shooting, pickup and
 * collision logic, unlinks spent objects, draws through GameCanvas.render and show, and sleeps 100
 * ms. Objects live in doubly linked lists headed by owner fields: new ones are pushed at the head,
 * and many spent ones are first moved out of view (y -17, -18 or 0x3fffffff) so the cleanup passes
 * at the end of the frame unlink them. The owner's cursor and brickCursor fields are the shared
 * iteration variables for every pass, and isqrt supplies the integer distances used for aiming.
 */
class GameLoopThread extends Thread {

	/**
	 * Canvas whose fields hold every list, counter and flag this loop reads and writes; apart from
	 * firstFrame and the local frame counter, the thread keeps no game state of its own.
	 */
	private final GameCanvas owner;
	/**
	 * True until the first simulated frame ends; while it is set, the spawn scans skip over
	 * entries whose row has not arrived instead of stopping at them, so the whole layout is
	 * checked once.
	 */
	boolean firstFrame;

	GameLoopThread(GameCanvas owner) {
		this.owner = owner;
		this.firstFrame = true;
	}

	/**
	 * Integer square root by Newton's step x = (x + v / x) / 2, starting from (v + 1) / 2 and
	 * stopping when a step leaves x unchanged. Example: v 100 goes 50, 26, 14, 10, 10 and returns
	 * 10. Inputs below 2, including 0 and negatives, return 1, so callers must still check the
	 * quarter or third they take for zero.
	 */
	int isqrt(int v) {
		if (v < 2) return 1;
		int x = (v + 1) >> 1;
		int p = 0;
		// Caps the loop at 16 steps because the integer step can alternate between two
		// neighbouring values, as v 3 does between 2 and 1, and then p never equals x.
		int safety = 0;
		while (safety++ < 16 && p != x) {
			p = x;
			x = (x + v / x) >> 1;
		}
		return x;
	}

	/**
	 * Synchronized on this thread object for the whole game, so any other synchronized method on
	 * this object waits until run returns. One pass of the outer loop is one frame.
	 */
	@Override
	public synchronized void run() {
		// SIMULATE GAME
		int frameCount = 2;
		// Runs until owner.running is cleared, which this method does itself once the ship has
		// flown off after a level ends.
		while (owner.running) {
			// frameCount starts at 2 and is raised before use, so the first frame sees 3.
			frameCount++;
			// Nothing in a frame, including drawing and the sleep, runs unless playing is set.
			if (owner.playing) {
				// Stamps the wall-clock time on every played frame, including paused and
				// level-ending ones.
				owner.lastFrameTime = System.currentTimeMillis();
				// Everything up to the exit flight below is the simulation; pausing or ending the
				// level freezes every list, timer and the scroll, while drawing goes on.
				if (!owner.levelEnding && !owner.paused) {
					// frameTick cycles 0 to 9; chasing wall bricks re-aim only when it is 0, once
					// every ten simulated frames.
					owner.frameTick++;
					owner.frameTick %= 10;
					// powerTimer counts invulnerability frames down to 0; the energy loss in the
					// collision tests applies only when it is exactly 0.
					if (owner.powerTimer > 0) {
						owner.powerTimer--;
					}

					// A dying ship still drifts with the 2-pixel scroll but ignores steering.
					if (owner.dying) {
						owner.playerVy = 0;
						owner.playerVx = 0;
					}

					// Update player position
					owner.playerY += 2 + owner.playerVy;
					owner.playerX += owner.playerVx;
					// The view advances 2 pixels a frame, and the 2 added to playerY just above
					// matches it, so a ship with no vertical speed keeps its place on screen.
					owner.scrollY += 2;

					// Keep the ship above the top edge of the scrolled background
					if (owner.playerY < owner.scrollY + 17) {
						// Example: at scrollY 100 the ship can go no lower in y than 117; its
						// vertical speed is dropped so it does not keep pressing on the edge.
						owner.playerY = owner.scrollY + 17;
						owner.playerVy = 0;
					}
					// Keep the ship above the debris
					else
						if (owner.playerY > owner.scrollY + owner.getHeight() - owner.shipImage.getHeight()) {
							// The largest allowed y is the view's bottom minus the ship's image
							// height, so the whole image stays in view.
							owner.playerY = owner.scrollY + owner.getHeight()
									- owner.shipImage.getHeight();
							owner.playerVy = 0;
						}
					// Keep the ship within the width of the screen
					if (owner.playerX < 0) {
						owner.playerX = 0;
						owner.playerVx = 0;
					} else
						if (owner.playerX > owner.getWidth() - 17
								|| owner.playerX > 102) {
							// The right limit is the smaller of width - 17 and 102; a canvas 176
							// wide still stops the ship at 102, one 110 wide at 93.
							owner.playerX = Math.min(owner.getWidth() - 17,
									102);
							owner.playerVx = 0;
						}

					owner.phase += 2;
					// Over any 51 frames this test passes 35 times: 34 from the frameCount % 3 rule
					// plus one where frameCount % 17 is 7. Here phase gains 1 on passing frames and 2
					// otherwise.
					// Example: frameCount 3 adds 2 and frameCount 24 adds 1.
					if (frameCount % 3 != 0 || frameCount % 17 == 7) {
						owner.phase--;
					}

					// Move wave shots
					owner.cursor = owner.waveShots;
					while (owner.cursor != null) {
						owner.cursor.x += owner.cursor.dx;
						owner.cursor.y += owner.cursor.dy;
						owner.cursor = owner.cursor.next;
					}

					// Move live blasters
					owner.cursor = owner.playerBullets;
					// Player blasters keep dx as a packed counter: the low byte is moves left
					// before detonation, counted down here, and the high byte counts follow-up
					// blasts. They move dy + 1 a frame, so dy 2 gives 3 pixels against the 2-pixel
					// scroll.
					while (owner.cursor != null) {
						owner.cursor.y += owner.cursor.dy + 1;
						owner.cursor.dx--;
						// Flag 0x100 (set for piercing shots) adds half of dy again, so dy 2 moves
						// 4 pixels in all.
						if ((owner.cursor.flags & 0x100) != 0) {
							owner.cursor.y += owner.cursor.dy >> 1;
						}
						// Flag 0x200 (set for homing shots) drags the blast sideways by half the
						// ship's horizontal speed; playerVx 5 moves it 2.
						if ((owner.cursor.flags & 0x200) != 0) {
							owner.cursor.x += owner.playerVx >> 1;
						}
						owner.cursor = owner.cursor.next;
					}

					// Move homing debris
					owner.cursor = owner.debris;
					// Debris is thrown by wall bricks; only pieces carrying flag 0x400 steer.
					while (owner.cursor != null) {
						if ((owner.cursor.flags & 0x400) > 0) {
							// Steers one unit a frame toward the ship, with horizontal speed held
							// to -3..3 and vertical speed to -1..5, so homing debris can sink
							// faster than it climbs.
							if (owner.cursor.x > owner.playerX && owner.cursor.dx > -3) {
								owner.cursor.dx--;
							}
							else if (owner.cursor.x < owner.playerX && owner.cursor.dx < 3) {
								owner.cursor.dx++;
							}
							if (owner.cursor.y > owner.playerY && owner.cursor.dy > -1) {
								owner.cursor.dy--;
							}
							else if (owner.cursor.y < owner.playerY && owner.cursor.dy < 5) {
								owner.cursor.dy++;
							}
							// The low byte of flags is the piece's age; on its 21st frame it
							// bursts into an effect and is parked at y -18 for the off-field
							// cleanup.
							owner.cursor.flags++;
							if ((owner.cursor.flags & 0xff) > 20) {
								Sprite p = new Sprite(owner,owner.cursor.x, owner.cursor.y, 5, 0, 0);
								p.next = owner.effects;
								owner.effects = p;
								if (owner.effects.next != null) {
									owner.effects.next.prev = owner.effects;
								}
								owner.cursor.y = -18;
							}
						}
						// Every piece moves by its speed after steering, homing or not.
						owner.cursor.x += owner.cursor.dx;
						owner.cursor.y += owner.cursor.dy;
						owner.cursor = owner.cursor.next;
					}

					// Move enemy laser beams
					owner.cursor = owner.enemyBullets;
					// Enemy beams steer like homing debris, and every beam's low flag byte counts
					// its age. At 20 a beam becomes hittable by the ship test and is removed with
					// a burst in the cleanup later in the same frame.
					while (owner.cursor != null) {
						if ((owner.cursor.flags & 0x400) > 0) {
							if (owner.cursor.x > owner.playerX && owner.cursor.dx > -3) {
								owner.cursor.dx--;
							}
							else if (owner.cursor.x < owner.playerX && owner.cursor.dx < 3) {
								owner.cursor.dx++;
							}
							if (owner.cursor.y > owner.playerY && owner.cursor.dy > -1) {
								owner.cursor.dy--;
							}
							else if (owner.cursor.y < owner.playerY && owner.cursor.dy < 5) {
								owner.cursor.dy++;
							}
						}
						owner.cursor.x += owner.cursor.dx;
						owner.cursor.y += owner.cursor.dy;
						owner.cursor.flags++;
						owner.cursor = owner.cursor.next;
					}

					// Move gift drops
					owner.cursor = owner.droppings;
					// Enemies spawned from enemyLayout live in this list and, in this loop, only
					// sink on the two-in-three pattern.
					while (owner.cursor != null) {
						// Move on two frames out of three
						if (frameCount % 3 != 0 || frameCount % 17 == 7) {
							owner.cursor.y++;
						}
						owner.cursor = owner.cursor.next;
					}

					// Drop bricks
					owner.brickCursor = owner.fallingBricks;
					// Rubble from destroyed movers sinks on the same pattern.
					while (owner.brickCursor != null) {
						// Move on two frames out of three
						if (frameCount % 3 != 0 || frameCount % 17 == 7) {
							owner.brickCursor.y++;
						}
						owner.brickCursor = owner.brickCursor.next;
					}

					// What row of bricks is next on the screen?
					short nextRow = (short) ((owner.scrollY + owner
							.getHeight() - owner.shipImage.getHeight() + 17) / 17);
					// Loose rubble in space
					if (owner.randomInt(owner.sideImage.getHeight() >> 1) == 0) {
						// A loose rock appears just under the view's bottom whenever
						// randomInt(sideImage height / 2) returns 0; x is drawn from
						// randomInt(width + side width) minus the side width, so a rock can start
						// partly off the left edge.
						owner.cursor = new Sprite(
								owner,
								owner.randomInt(owner.getWidth() + owner.sideImage.getWidth())
								- owner.sideImage.getWidth(),
								owner.scrollY + owner.getHeight()
								- owner.shipImage.getHeight()
								+ owner.sideImage.getHeight(), 0, 0, 0);
						// Every list grows at its head: the new node's next is the old head, the
						// head moves to the new node, and the old head's prev is pointed back at
						// it.
						owner.cursor.next = owner.hazards;
						owner.hazards = owner.cursor;
						if (owner.hazards.next != null) {
							owner.hazards.next.prev = owner.hazards;
						}
					}
					// fireRequested is a one-shot request used up here, so at most one blaster is
					// fired per frame. The blast is centred on the 17-pixel ship, and its flags
					// add 128 for spread, 256 for piercing and 512 for homing.
					if (owner.fireRequested) {
						owner.fireRequested = false;
						// Add a blast to the stack
						owner.cursor = new Sprite(owner,
								owner.playerX + 8 - (owner.shotImage.getHeight() / 2),
								owner.playerY, 20, 2,
								(owner.spreadTimer > 0 ? 128 : 0) + (owner.piercing ? 256 : 0) + (owner.homing ? 512 : 0));
						// Each spread shot uses one charge; a spread pickup adds 5.
						if (owner.spreadTimer > 0) {
							owner.spreadTimer--;
						}
						owner.cursor.next = owner.playerBullets;
						owner.playerBullets = owner.cursor;
						if (owner.playerBullets.next != null) {
							owner.playerBullets.next.prev = owner.playerBullets;
						}
					}
					// Are more bricks coming?
					if (nextRow != owner.spawnRow && nextRow < owner.spawnLimit) {
						// nextRow is the 17-pixel layout row at the bottom of the view; scrollY 0,
						// height 160 and ship height 17 give (0 + 160 - 17 + 17) / 17 = 9.
						// spawnRow keeps the last row handled, so each row triggers the scans
						// once. Each scan resumes at its saved index and, after the first frame,
						// stops at the first entry whose row has not come into view, so the tables
						// are read as if ordered by row.
						owner.spawnRow = nextRow;
						// Add new bricks as they come on the screen
						for (int i = owner.brickIndex; i < owner.brickLayout.length; i++) {
							// Time to add a brick?
							if (owner.brickLayout[i][3] <= owner.spawnRow) {
								// Create a new brick
								owner.brickCursor = new Brick(owner, owner.brickLayout[i]);
								// Offset by the brick height
								owner.brickCursor.y +=  owner.brickSizes[owner.brickCursor.type][1];
								// Add to mover brick list
								if (owner.brickLayout[i][1] > 4) {
									// Entries whose column 1 is above 4 become movers. Bricks
									// occupy y - height up to y, as every hit test below assumes,
									// which is why each new brick was lowered by its own height.
									owner.brickCursor.next = owner.movers;
									owner.movers = owner.brickCursor;
									if (owner.movers.next != null) {
										owner.movers.next.prev = owner.movers;
									}
								}
								// Or to static brick list
								else {
									// Add the power point flag
									if ((owner.brickCursor.flags & 0x100) > 0) {
										// Flag 0x100 marks a bonus brick: its hp of 16777215
										// (0xFFFFFF) lies far above the 5, 20 or combo-sized
										// damage dealt here, a hit on it scores nothing, blasters
										// deflect off it, and it sinks with the scroll pattern.
										owner.brickCursor.hp = 16777215;
										owner.bonusBricks++;
									}
									// Add this new brick to the face of the wall
									// list
									owner.brickCursor.next = owner.bricks;
									owner.bricks = owner.brickCursor;
									if (owner.bricks.next != null) {
										owner.bricks.next.prev = owner.bricks;
									}
									// Is there a boss on the screen?
									if (owner.boss == null && owner.brickLayout[i][1] == 4) {
										// The first type-4 entry to appear creates the boss.
										owner.boss = new Brick(owner, new short[] { 0, 4, 16383, 16383 });
										// Boss hp scales with stage and combo: stage 1 with combo
										// 3 gives 100 * 2 * 3 = 600, halved to 300 on easy.
										owner.boss.hp = 100 * (owner.stage + 1)
												* owner.combo;
										if (owner.easy == 1) {
											owner.boss.hp = owner.boss.hp >> 1;
										}
										// Don't allow motion until fully onscreen
										owner.boss.timer = -1;
										// Builds a separate chain of fresh bricks, one per type-4
										// layout entry, linked through next in reverse layout
										// order. These are the boss parts; each later points
										// through prev at the live wall brick that carries its hp.
										Brick lastBrick = null;
										for (int j = 0; j < owner.brickLayout.length; j++) {
											if (owner.brickLayout[j][1] == 4) {
												owner.brickCursor = new Brick(
														owner, owner.brickLayout[j]);
												owner.brickCursor.next = lastBrick;
												lastBrick = owner.brickCursor;
											}
										}
										owner.boss.next = lastBrick;
										// Shrinks boss.x to the leftmost part x and boss.y to the
										// smallest part y + 17; this needs the constructor's
										// starting values to be larger than every part position.
										// One part is counted per chain node.
										for (lastBrick = owner.boss.next; lastBrick != null; lastBrick = lastBrick.next) {
											owner.boss.x = Math.min(
													owner.boss.x,
													lastBrick.x);
											owner.boss.y = Math.min(
													owner.boss.y,
													lastBrick.y
													+ 17);
											// The death countdown picks a random part by walking
											// bossPartCount - 1 steps at most, so this count must not
											// exceed the chain length.
											owner.bossPartCount++;
										}
									}
									// Link the matching boss part to this brick
									if (owner.bricks.type == 4) {
										// Type-4 wall bricks are matched to their chain part by x
										// and by y - 17. The wall brick was lowered by its height
										// on spawn and the chain copy was not, so the match holds
										// only if type 4 is 17 pixels tall.
										for (Brick lastBrick = owner.boss.next; lastBrick != null; lastBrick = lastBrick.next) {
											if (lastBrick.x == owner.bricks.x
													&& lastBrick.y == owner.bricks.y
													- 17) {
												lastBrick.prev = owner.bricks;
												break;
											}
										}
									}
								}
								// brickIndex counts spawned entries and is where the next scan
								// starts.
								owner.brickIndex++;
							} else if (!firstFrame) {
								break;
							}
						}
						// Drop pickups as they come on the screen
						for (int i = owner.pickupIndex; i < owner.pickupLayout.length; i++) {
							// Time to add a pickup?
							if (owner.pickupLayout[i][2] <= owner.spawnRow) {
								// Don't place pickups of row zero
								if (owner.pickupLayout[i][2] != 0) {
									// Pickups of row zero, skipped above, take effect when the
									// ship respawns after a death. Pickups sit at column * 17
									// across and (row + 1) * 17 down; column 3, row 5 gives 51,
									// 102.
									owner.cursor = new Sprite(owner,
											owner.pickupLayout[i][1] * 17,
											(owner.pickupLayout[i][2] + 1) * 17,
											owner.pickupLayout[i][0], 0, 0);
									owner.cursor.next = owner.pickups;
									owner.pickups = owner.cursor;
									if (owner.pickups.next != null) {
										owner.pickups.next.prev = owner.pickups;
									}
								}
								owner.pickupIndex++;
							} else if (!firstFrame) {
								break;
							}
						}
						// Trigger enemies as they come on the screen
						for (int i = owner.enemyIndex; i < owner.enemyLayout.length; i++) {
							// Time to add an enemy?
							if (owner.enemyLayout[i][2] <= owner.spawnRow) {
								// Attach to main sprite list
								owner.cursor = new Sprite(owner,
										owner.enemyLayout[i][1] * 17 + 8
										- (owner.spriteFrames[owner.frameSet][owner.enemyLayout[i][0]][0] >> 1),
										(owner.enemyLayout[i][2])
										* 17
										+ owner.spriteFrames[owner.frameSet][owner.enemyLayout[i][0]][1],
										0, 0, owner.enemyLayout[i][0]);
								// Enemies are centred in their 17-pixel column using the frame
								// width from spriteFrames and lowered by the frame height; column
								// 2 with a frame 12 wide gives x = 34 + 8 - 6 = 36.
								owner.cursor.next = owner.droppings;
								owner.droppings = owner.cursor;
								if (owner.droppings.next != null) {
									owner.droppings.next.prev = owner.droppings;
								}
								// Stop this enemy from being added to the
								// display
								owner.enemyIndex++;
							} else if (!firstFrame) {
								break;
							}
						}
					}
					// Cleared after the first simulated frame whether or not the spawn scans ran,
					// so the full-layout scan can only happen then.
					if (firstFrame) {
						firstFrame = false;
					}
					// Update boss stuff
					if (owner.boss != null) {
						// Boss health is the boss's own hp plus the hp of every live wall brick
						// its parts point to.
						owner.bossHealth = owner.boss.hp;
						boolean gate = true;
						owner.brickCursor = owner.boss.next;
						while (owner.brickCursor != null) {
							// A part with no live brick yet resets the total to 1000 and clears
							// gate, which blocks both the movement pattern and the group move that
							// reads each part's prev.
							if (owner.brickCursor.prev == null) {
								owner.bossHealth = 1000;
								gate = false;
							} else {
								owner.bossHealth += owner.brickCursor.prev.hp;
							}
							owner.brickCursor = owner.brickCursor.next;
						}
						// Move boss into position once everything it holds is
						// onscreen
						if (owner.scrollY - 17 + owner.getHeight() + owner.shipImage.getHeight() > owner.boss.y
								+ owner.bossImage.getHeight()) {
							// Once the boss's lower edge, y plus its image height, is inside
							// scrollY - 17 + height + ship height, dy 2 keeps it level with the
							// scroll, and a held timer of -1 is released to 0.
							owner.boss.dy = 2;
							if (owner.boss.timer == -1) {
								owner.boss.timer = 0;
							}
						}
						// dx is reset every frame, so sideways motion happens only in states that
						// set it; dy carries over between frames.
						owner.boss.dx = 0;
						// The pattern runs only with every part linked, no death countdown and a
						// non-zero bossPattern. Bit 1 enables the sideways legs and bit 2 the
						// vertical legs; bit 4, when bit 1 is clear, selects the cycle of states 5
						// and 4. States 0 to 3 run in a loop: right, vertical, left, vertical.
						if (gate && owner.bossTimer == 0 && owner.bossPattern > 0) {
							// Move right
							if (owner.boss.timer == 0) {
								if ((owner.bossPattern & 1) > 0) {
									// Moves right 1 pixel a frame; a boss 40 wide switches state
									// once x + 41 reaches 119, at x 78.
									owner.boss.dx = 1;
									if (owner.boss.x + owner.bossImage.getWidth()
											+ owner.boss.dx >= 119) {
										owner.boss.timer = 1;
									}
								}
								else if ((owner.bossPattern & 4) > 0) {
									owner.boss.timer = 5;
								} else {
									owner.boss.timer = 1;
								}
							}
							// Move down
							else if (owner.boss.timer == 1) {
								if ((owner.bossPattern & 2) > 0) {
									// dy 1 is one less than the scroll, so relative to the view
									// the boss moves 1 pixel a frame toward scrollY, until boss.y
									// + 1 is no more than scrollY + 8 + its image height.
									owner.boss.dy = 1;
									if (owner.scrollY + 8 + owner.bossImage.getHeight()
											>= owner.boss.y + owner.boss.dy) {
										owner.boss.timer = 2;
									}
								} else {
									owner.boss.timer = 2;
								}
							}
							// Move left
							else if (owner.boss.timer == 2) {
								if ((owner.bossPattern & 1) > 0) {
									// Moves left 1 pixel a frame and switches state once x - 1
									// reaches 0.
									owner.boss.dx = -1;
									if (owner.boss.x
											+ owner.boss.dx <= 0) {
										owner.boss.timer = 3;
									}
								} else {
									owner.boss.timer = 3;
								}
							}
							// Move up
							else if (owner.boss.timer == 3) {
								if ((owner.bossPattern & 2) > 0) {
									// dy 3 outruns the scroll by 1, moving the boss back 1 pixel a
									// frame relative to the view, until its lower edge reaches the
									// entry line used above.
									owner.boss.dy = 3;
									if (owner.scrollY - 17 + owner.getHeight()
											+ owner.shipImage.getHeight()
											<= owner.boss.y
											+ owner.bossImage.getHeight()
											+ owner.boss.dy) {
										owner.boss.timer = 0;
									}
								} else {
									owner.boss.timer = 0;
								}
							}
							// MOVE UP TO ONSCREEN
							else if (owner.boss.timer == 4) {
								// dy -2 against the +2 scroll moves the boss 4 pixels a frame
								// relative to the view. Once its lower edge is back inside the
								// entry line, every type-4 wall brick gets timer -1, so it fires
								// in this same frame's brick update.
								owner.boss.dy = -2;
								if (owner.scrollY - 17 + owner.getHeight()
										+ owner.shipImage.getHeight() > owner.boss.y
										+ owner.bossImage.getHeight()) {
									owner.boss.timer = 5;
									owner.brickCursor = owner.bricks;
									while (owner.brickCursor != null) {
										if (owner.brickCursor.type == 4) {
											owner.brickCursor.timer = -1;
										}
										owner.brickCursor = owner.brickCursor.next;
									}
								}
							}
							// MOVE BACK DOWN
							else if (owner.boss.timer == 5) {
								// dy 4 moves 2 pixels a frame faster than the view until boss.y +
								// 2 is at least 34 past the view's bottom. Type-4 bricks then get
								// timer 0xffff (65535), which keeps them from firing until state 4
								// sets them to -1 again.
								owner.boss.dy = 4;
								if (owner.scrollY + owner.getHeight() + 34 <= owner.boss.y
										+ 2) {
									owner.boss.timer = 4;
									owner.brickCursor = owner.bricks;
									while (owner.brickCursor != null) {
										if (owner.brickCursor.type == 4) {
											owner.brickCursor.timer = 0xffff;
										}
										owner.brickCursor = owner.brickCursor.next;
									}
								}
							}
						}

						// Conclude select move update
						if (gate && (owner.boss.dy != 0 || owner.boss.dx != 0)) {
							// Shifts the boss, each chain part and each part's live brick by the
							// same step; gate ensures every part has a non-null prev here.
							owner.boss.x += owner.boss.dx;
							owner.boss.y += owner.boss.dy;
							owner.brickCursor = owner.boss.next;
							while (owner.brickCursor != null) {
								owner.brickCursor.x += owner.boss.dx;
								owner.brickCursor.y += owner.boss.dy;
								owner.brickCursor.prev.x += owner.boss.dx;
								owner.brickCursor.prev.y += owner.boss.dy;
								owner.brickCursor = owner.brickCursor.next;
							}
						}
						// Destroy the boss
						if (owner.bossHealth < 1 && owner.bossTimer == 0) {
							// Starts a 40-frame death countdown once the summed health drops below
							// 1. It stops vertical motion, zeroes the flags of every part's live
							// brick so none shoots or moves by flag, and parks all debris for
							// removal.
							owner.boss.dy = 0;
							owner.bossTimer = 40;
							owner.brickCursor = owner.boss.next;
							while (owner.brickCursor != null) {
								owner.brickCursor.prev.flags = 0;
								owner.brickCursor = owner.brickCursor.next;
							}
							// Cleanup attack debris
							owner.cursor = owner.debris;
							while (owner.cursor != null) {
								owner.cursor.y = -18;
								owner.cursor = owner.cursor.next;
							}
						}
						if (owner.bossTimer > 0) {
							// The countdown is set and decremented in the same frame, so the
							// frames with 39 down to 1 left each show one blast at a random part,
							// and the frame that reaches 0 falls through to the final burst below.
							owner.bossTimer--;
							if (owner.bossTimer > 0) {
								// Relies on bossPartCount being no larger than the number of parts
								// in boss.next.
								int at = owner.randomInt(owner.bossPartCount);
								owner.brickCursor = owner.boss.next;
								while (at > 0) {
									owner.brickCursor = owner.brickCursor.next;
									at--;
								}
								// The blast lands randomInt(17) across and down from the chosen
								// part, plus 8 down.
								owner.cursor = new Sprite(owner,
										owner.brickCursor.x + owner.randomInt(17),
										owner.brickCursor.y + owner.randomInt(17) + 8, 5,
										0, 0);
								owner.cursor.next = owner.effects;
								owner.effects = owner.cursor;
								if (owner.effects.next != null) {
									owner.effects.next.prev = owner.effects;
								}
							}
						}
						if (owner.bossTimer < 1 && owner.bossHealth < 1) {
							// Final burst: an effect at the centre of each part and its live brick
							// parked at -18 for cleanup. It also adds 1000 points unless the ship
							// is dying, and sets a 2-frame wait before the next volley.
							owner.brickCursor = owner.boss.next;
							while (owner.brickCursor != null) {
								owner.cursor = new Sprite(owner,
										owner.brickCursor.x + 8,
										owner.brickCursor.y + 8, 5, 0, 0);
								owner.cursor.next = owner.effects;
								owner.effects = owner.cursor;
								if (owner.effects.next != null) {
									owner.effects.next.prev = owner.effects;
								}
								owner.brickCursor.prev.y = -18;
								owner.brickCursor = owner.brickCursor.next;
							}
							if (!owner.dying) {
								owner.score += 1000;
							}
							// With boss cleared, the next type-4 layout entry can create a new
							// boss.
							owner.boss = null;
							owner.spawnCooldown = 2;
						}
					}
					// Update moving bricks
					owner.brickCursor = owner.movers;
					while (owner.brickCursor != null) {
						// Each mover's timer counts frames to its next shot and is refilled with 5
						// plus two randomInt(difficulty) draws; type 11 fires 5 frames sooner.
						owner.brickCursor.timer--;
						if (owner.brickCursor.timer <= 0) {
							owner.brickCursor.timer = 5 + owner.randomInt(owner.difficulty)
							+ owner.randomInt(owner.difficulty);
							if (owner.brickCursor.type == 11) {
								owner.brickCursor.timer -= 5;
							}
							// Shoot
							if ((owner.brickCursor.flags & 0x449) > 0) {
								// Any of flags 1, 8, 0x40 or 0x400 (mask 0x449) makes the brick
								// shoot; type 11 fires from 12 above or 12 below its y, picked at
								// random.
								int shotY = owner.brickCursor.y;
								if (owner.brickCursor.type == 11) {
									if (owner.randomInt(2) == 0) {
										shotY += 12;
									} else {
										shotY -= 12;
									}
								}
								// The default shot, cx 0 and cy -1, moves against the scroll; the
								// aimed cases below replace it.
								int cx = 0;
								int cy = -1;
								// Homing on player
								if ((owner.brickCursor.flags & 8) > 0) {
									// Flag 8 aims at the ship. pd is a quarter of the distance, so
									// each scaled component is about 4 at most, and 2 is added to
									// cy to match the scroll. Example: px 30, py 40 give distance
									// 50, pd 12, cx 2 and cy 2 + 3 = 5.
									int px = owner.playerX - owner.brickCursor.x;
									int py = owner.playerY - shotY;
									int pd = isqrt((px * px + py * py)) / 4;
									// When the squared distance is under 16, isqrt is below 4, pd
									// is 0 and the default shot is kept.
									if (pd > 0) {
										cx = px / pd;
										cy = 2 + (py / pd);
										if (cx == 0 && cy == 0) {
											cy = -1;
										}
									}
								}
								// Bombs fall directly on player
								else if ((owner.brickCursor.flags & 0x400) > 0) {
									// Flag 0x400 aims straight at the ship with no scroll term and
									// falls back to cy -2 for a zero vector; these shots keep
									// 0x400 and go on steering in flight.
									int px = owner.playerX - owner.brickCursor.x;
									int py = owner.playerY - shotY;
									int pd = isqrt((px * px + py * py)) / 4;
									if (pd > 0) {
										cx = px / pd;
										cy = (py / pd);
										if (cx == 0 && cy == 0) {
											cy = -2;
										}
									}
								}
								// Sprinkles the field
								else if ((owner.brickCursor.flags & 0x40) > 0) {
									// Flag 0x40 fires in a random direction, taking px and py from
									// randomInt(19) - 9 and scaling by a third of the length.
									int px = owner.randomInt(19) - 9;
									int py = owner.randomInt(19) - 9;
									int pd = isqrt((px * px + py * py)) / 3;
									if (pd > 0 && (px != 0 || (py != 0 && py != -1))) {
										cx = (px) / pd;
										cy = (py) / pd;
									}
									// Simulate sparkle
									owner.brickCursor.frame = 4;
									if (cx > -1) {
										if (Math.abs(cy - 2)
												/ Math.max(cx << 1, 1) < 1) {
											owner.brickCursor.frame++;
										}
									} else {
										if (Math.abs(cy - 2)
												/ Math.max(cx << 1, 1) > -1) {
											owner.brickCursor.frame--;
										}
									}
									if (cy - 2 > -1) {
										if (Math.abs(cx) / Math.max((cy - 2) << 1, 1) < 1) {
											owner.brickCursor.frame -= 3;
										}
									} else {
										if (Math.abs(cx) / Math.max((cy - 2) << 1, 1) > -1) {
											owner.brickCursor.frame += 3;
										}
									}
								}
								// cx 0 with cy 2 would match the scroll and hang still on screen,
								// so it is slowed to 1.
								if (cx == 0 && cy == 2) {
									cy--;
								}
								// Shots leave from the brick's centre, x + width / 2 and shotY -
								// height / 2, and keep only flags 0x400 and 0x200, so they home
								// and burst into debris like their source sets.
								owner.cursor = new Sprite(
										owner,
										owner.brickCursor.x + (owner.brickSizes[owner.brickCursor.type][0] >> 1),
										shotY - (owner.brickSizes[owner.brickCursor.type][1] >> 1), cx, cy,
										owner.brickCursor.flags & 0x600);
								owner.cursor.next = owner.enemyBullets;
								owner.enemyBullets = owner.cursor;
								if (owner.enemyBullets.next != null) {
									owner.enemyBullets.next.prev = owner.enemyBullets;
								}
							}
						}
						// Add to ship descent
						if ((owner.brickCursor.flags & 2) > 0) {
							// Flag 2 sinks 1 a frame, flag 4 holds y, 0x80 climbs 1 every second
							// frame, and the rest sink on the two-in-three pattern. All of these
							// are slower than the 2-pixel scroll, so every mover drifts back until
							// its y falls below scrollY and the cleanup drops it.
							owner.brickCursor.y++;
						}
						else if ((owner.brickCursor.flags & 4) <= 0) {
							// Flys up every second frame
							if ((owner.brickCursor.flags & 0x80) > 0) {
								if (frameCount % 2 == 0) {
									owner.brickCursor.y--;
								}
							}
							// Move on two frames out of three
							else if (frameCount % 3 != 0 || frameCount % 17 == 7) {
								owner.brickCursor.y++;
							}
						}
						// Sweeps sideways
						if ((owner.brickCursor.flags & 0x10) > 0) {
							// Flag 0x10 picks a 2-pixel sweep toward the middle once, with x 59 as
							// the divide, and keeps it.
							if (owner.brickCursor.dx == 0) {
								owner.brickCursor.dx = owner.brickCursor.x > 59 ? -2 : 2;
							}
							owner.brickCursor.x += owner.brickCursor.dx;
						}
						// Steps sideways near the screen edges
						else if ((owner.brickCursor.flags & 0x20) > 0) {
							// Flag 0x20 steps only while outside x 34 to 85, and dx is zeroed on
							// the next frame, so it moves 2 pixels every other frame. Example: x
							// 30 goes 32, 32, 34 and then stays.
							if (owner.brickCursor.dx == 0 && (owner.brickCursor.x < 34 || owner.brickCursor.x > 85)) {
								owner.brickCursor.dx = owner.brickCursor.x > 59 ? -2 : 2;
							} else {
								owner.brickCursor.dx = 0;
							}
							owner.brickCursor.x += owner.brickCursor.dx;
						}
						// Track flight angle target
						if ((owner.brickCursor.flags & 0x408) > 0) {
							// Flags 8 or 0x400 turn the sprite toward the ship, using the same 3
							// by 3 frame scheme as the sprinkle shot with the ship offset in place
							// of the shot vector.
							owner.brickCursor.frame = 4;
							if (owner.playerX - owner.brickCursor.x > -1) {
								if (Math.abs(owner.playerY - owner.brickCursor.y)
										/ Math.max(
												(owner.playerX - owner.brickCursor.x) << 1,
												1) < 1) {
									owner.brickCursor.frame++;
								}
							} else {
								if (Math.abs(owner.playerY - owner.brickCursor.y)
										/ Math.max(
												(owner.playerX - owner.brickCursor.x) << 1,
												1) > -1) {
									owner.brickCursor.frame--;
								}
							}
							if (owner.playerY - owner.brickCursor.y > -1) {
								if (Math.abs(owner.playerX - owner.brickCursor.x)
										/ Math.max(
												(owner.playerY - owner.brickCursor.y) << 1,
												1) < 1) {
									owner.brickCursor.frame -= 3;
								}
							} else {
								if (Math.abs(owner.playerX - owner.brickCursor.x)
										/ Math.max(
												(owner.playerY - owner.brickCursor.y) << 1,
												1) > -1) {
									owner.brickCursor.frame += 3;
								}
							}
						}
						owner.brickCursor = owner.brickCursor.next;
					}
					// Update bricks
					owner.brickCursor = owner.bricks;
					while (owner.brickCursor != null) {
						// Wall bricks use the same shot timer without the type-11 change, and
						// their shots go into the debris list with only flag 0x400 kept.
						owner.brickCursor.timer--;
						if (owner.brickCursor.timer <= 0) {
							owner.brickCursor.timer = 5
									+ owner.randomInt(owner.difficulty)
									+ owner.randomInt(owner.difficulty);
							// Shoot
							if ((owner.brickCursor.flags & 0x449) > 0) {
								int shotY = owner.brickCursor.y;
								int cx = 0;
								int cy = -1;
								// Homing on player
								if ((owner.brickCursor.flags & 8) > 0) {
									int px = owner.playerX - owner.brickCursor.x;
									int py = owner.playerY - shotY;
									int pd = isqrt ((px * px + py * py)) / 4;
									if (pd > 0) {
										cx = px / pd;
										cy = 2 + (py / pd);
										// Unlike the mover version, cx 0 with cy 1 also becomes -1
										// here.
										if (cx == 0 && (cy == 0 || cy == 1)) {
											cy = -1;
										}
									}
								}
								// Sprinkles the field
								else if ((owner.brickCursor.flags & 0x40) > 0) {
									int px = owner.randomInt(19) - 9;
									int py = owner.randomInt(19) - 9;
									int pd = isqrt ((px * px + py * py)) / 3;
									if (pd > 0 && (px != 0 || (py != 0 && py != -3))) {
										cx = px / pd;
										cy = py / pd;
									}
								}
								// Bombs fall directly on player
								else if ((owner.brickCursor.flags & 0x400) > 0) {
									int px = owner.playerX - owner.brickCursor.x;
									int py = owner.playerY - shotY;
									int pd = isqrt ((px * px + py * py)) / 4;
									if (pd > 0) {
										cx = px / pd;
										cy = (py / pd);
										if (cx == 0 && cy == 0) {
											cy = -2;
										}
									}
								}
								if (cx == 0 && cy == 2) {
									cy--;
								}
								owner.cursor = new Sprite(
										owner,
										owner.brickCursor.x + (owner.brickSizes[owner.brickCursor.type][0] >> 1),
										shotY - (owner.brickSizes[owner.brickCursor.type][1] >> 1), cx, cy,
										owner.brickCursor.flags & 0x400);
								owner.cursor.next = owner.debris;
								owner.debris = owner.cursor;
								if (owner.debris.next != null) {
									owner.debris.next.prev = owner.debris;
								}
							}
						}
						// Fall with the scroll
						if ((owner.brickCursor.flags & 0x100) > 0) {
							// Move on two frames out of three
							if (frameCount % 3 != 0 || frameCount % 17 == 7) {
								owner.brickCursor.y++;
							}
						} // Static space debris
						else if ((owner.brickCursor.flags & 2) > 0) {
						}
						// Chase the player
						else if ((owner.brickCursor.flags & 4) > 0) {
							// Re-aim every tenth frame
							if (owner.frameTick == 0) {
								// Flag 4 re-aims on frames where frameTick is 0, using a quarter
								// of the distance as the divisor like the shots, and otherwise
								// keeps its last speed; the 2 added to y keeps pace with the
								// scroll. Very close in, cr is 0, and dx 0 with dy -2 leaves y
								// unchanged while the view moves on.
								int cx = owner.playerX - owner.brickCursor.x;
								int cy = owner.playerY - owner.brickCursor.y;
								int cr = isqrt((cx * cx + cy * cy)) >> 2;
								if (cr > 0) {
									owner.brickCursor.dx = cx / cr;
									owner.brickCursor.dy = cy / cr;
								} else {
									owner.brickCursor.dx = 0;
									owner.brickCursor.dy = -2;
								}
							}
							owner.brickCursor.x += owner.brickCursor.dx;
							owner.brickCursor.y += owner.brickCursor.dy + 2;
						} // Flys up and out of the field
						else if ((owner.brickCursor.flags & 0x80) > 0) {
							// 0x80 climbs 2 a frame; any other wall brick except a boss part
							// climbs 1, and boss parts move only with the boss.
							owner.brickCursor.y -= 2;
						} // Otherwise drift upwards
						else if (owner.brickCursor.type != 4) {
							owner.brickCursor.y--;
						}
						// Bounces around
						if ((owner.brickCursor.flags & 0x10) > 0) {
							// Flag 0x10 bounces 3 pixels a frame between x 3 and the smaller of
							// width - w / 2 and 116 - w, starting in a random direction.
							if (owner.brickCursor.x < 3) {
								owner.brickCursor.dx = 3;
							}
							if (owner.brickCursor.x > Math
									.min(
											owner.getWidth()
											- (owner.brickSizes[owner.brickCursor.type][0] >> 1),
											116 - owner.brickSizes[owner.brickCursor.type][0])) {
								owner.brickCursor.dx = -3;
							}
							if (owner.brickCursor.dx == 0) {
								owner.brickCursor.dx = (owner.randomInt(2) == 0 ? 3 : -3);
							}
							owner.brickCursor.x += owner.brickCursor.dx;
						}
						// Bounces around bw/screen
						else if ((owner.brickCursor.flags & 0x20) > 0) {
							if (owner.brickCursor.dy == 0) {
								// Flag 0x20 swings around its starting x. dy stores that x and
								// flips sign every frame; on frames where it is positive, dx is
								// nudged 1 toward the start. The first push is 4 pixels away from
								// min((width - w) / 2, (119 - w) / 2); x 20 with that line at 51
								// starts with dx -4.
								owner.brickCursor.dy = owner.brickCursor.x;
								if (owner.brickCursor.x < Math
										.min(
												(owner.getWidth() - owner.brickSizes[owner.brickCursor.type][0]) >> 1,
												(119 - owner.brickSizes[owner.brickCursor.type][0]) >> 1)) {
									owner.brickCursor.dx = -4;
								} else {
									owner.brickCursor.dx = 4;
								}
							} else {
								owner.brickCursor.dy *= -1;
								if (owner.brickCursor.dy > -1) {
									if (owner.brickCursor.dy < owner.brickCursor.x) {
										owner.brickCursor.dx--;
									} else if (owner.brickCursor.dy > owner.brickCursor.x) {
										owner.brickCursor.dx++;
									}
								}
							}
							owner.brickCursor.x += owner.brickCursor.dx;
						}
						// Change sprite if moving
						if (owner.brickCursor.dx > 0) {
							// facing 0, 1 and 2 mean moving left, still and right, from the sign
							// of dx.
							owner.brickCursor.facing = 2;
						} else if (owner.brickCursor.dx == 0) {
							owner.brickCursor.facing = 1;
						} else {
							owner.brickCursor.facing = 0;
						}
						owner.brickCursor = owner.brickCursor.next;
					}
					// Count down to the next volley
					if (owner.spawnCooldown > 0) {
						// The volley cooldown is decremented before the fire check, so a reset to
						// 3 fires every third frame.
						owner.spawnCooldown--;
					}
					// The pickup and beam hits reach 17 pixels; this is that radius squared.
					int hitRadiusSquared = 17 * 17;
					// Volleys and pickups stop while the ship is dying.
					if (!owner.dying) {
						// Send out a wave of shots
						if (owner.spawnCooldown == 0 && owner.bricks != null && (owner.bossTimer == 0 || owner.scrollY < owner.spawnLimit * 17)) {
							// A volley needs at least one wall brick, and either no boss death
							// countdown or a scroll still short of spawnLimit rows.
							// waveTable[stage] is read in triples of dx, dy and x offset from the
							// ship's centre. combo is passed in the flags position, and a hit
							// later subtracts a shot's flags from brick hp.
							owner.spawnCooldown = 3;
							for (int i = 0; i < owner.waveTable[owner.stage].length; i += 3)
							{
								owner.cursor = new Sprite(owner,
										owner.playerX
										+ 8
										+ owner.waveTable[owner.stage][i + 2],
										owner.playerY - 2,
										owner.waveTable[owner.stage][i],
										owner.waveTable[owner.stage][i + 1],
										owner.combo);
								owner.cursor.next = owner.waveShots;
								owner.waveShots = owner.cursor;
								if (owner.waveShots.next != null) {
									owner.waveShots.next.prev = owner.waveShots;
								}
							}
						}

						// Did you pick up something?
						owner.cursor = owner.pickups;
						while (owner.cursor != null) {
							// Overlap?
							if (owner.playerX >= owner.cursor.x - 17
									&& owner.playerX <= owner.cursor.x + 17
									&& owner.playerY >= owner.cursor.y - 17
									&& owner.playerY <= owner.cursor.y + 17) {
								// The square test comes first, then the circle of radius 17
								// (hitRadiusSquared 289).
								int px = owner.playerX - owner.cursor.x;
								int py = owner.playerY - owner.cursor.y;
								if ((px * px + py * py) < hitRadiusSquared) {
									// The pickup kind is read from dx.
									owner.pickedUp = true;
									owner.score += 25;
									owner.playSound(owner.pickupSound);

									// Restore health
									if (owner.cursor.dx == 4) {
										// Energy is capped at 100; 95 becomes 100.
										owner.energy = Math.min(100, owner.energy + 10);
									}
									// Damage every brick on the screen
									else if (owner.cursor.dx == 6) {
										// Kind 6 deals 5 damage to every wall brick with a burst
										// at its centre; dead bricks other than boss parts are
										// parked at -17 for cleanup.
										owner.brickCursor = owner.bricks;
										while (owner.brickCursor != null) {
											Sprite p = new Sprite(owner,
													owner.brickCursor.x + (owner.brickSizes[owner.brickCursor.type][0] >> 1),
													owner.brickCursor.y - (owner.brickSizes[owner.brickCursor.type][1] >> 1),
													5, 0, 0);
											p.next = owner.effects;
											owner.effects = p;
											if (owner.effects.next != null) {
												owner.effects.next.prev = owner.effects;
											}
											owner.brickCursor.hp -= 5;
											if (owner.brickCursor.hp < 1
													&& owner.brickCursor.type != 4) {
												owner.brickCursor.y = -17;
											}
											owner.brickCursor = owner.brickCursor.next;
										}
										owner.clearedRow = true;
									}
									else if (owner.cursor.dx == 1) {
										// Kinds 1, 2 and 3 select stage 0, 1 or 2; taking the
										// current stage again raises combo, and switching resets
										// it to 2.
										if (owner.stage == 0) {
											owner.combo++;
										} else {
											owner.combo = 2;
										}
										owner.stage = 0;
									}
									else if (owner.cursor.dx == 2) {
										if (owner.stage == 1) {
											owner.combo++;
										} else {
											owner.combo = 2;
										}
										owner.stage = 1;
									}
									else if (owner.cursor.dx == 3) {
										if (owner.stage == 2) {
											owner.combo++;
										} else {
											owner.combo = 2;
										}
										owner.stage = 2;
									}
									else if (owner.cursor.dx == 0) {
										// Kind 0 raises combo without changing stage and flashes a
										// burst on the ship.
										owner.combo++;
										Sprite p = new Sprite(owner,
												owner.playerX + 8, owner.playerY
												- 8, 5, 0, 0);
										p.next = owner.effects;
										owner.effects = p;
										if (owner.effects.next != null) {
											owner.effects.next.prev = owner.effects;
										}
									}
									// Temporary invulnerability
									else if (owner.cursor.dx == 5 && owner.powerTimer >= 0) {
										// Kind 5 grants 100 frames of invulnerability, at least 10
										// seconds given the 100 ms sleep each frame.
										owner.powerTimer = 100;
									}
									// Spread fire
									else if (owner.cursor.dx == 7) {
										owner.spreadTimer += 5;
									}
									// Piercing shots
									else if (owner.cursor.dx == 8) {
										// Piercing and homing exclude each other.
										owner.piercing = true;
										owner.homing = false;
									}
									// Auto target
									else if (owner.cursor.dx == 9) {
										owner.homing = true;
										owner.piercing = false;
									}
									else if (owner.cursor.dx == 10) {
									}
									// Remove from last detected target
									owner.cursor.y = -18;
								}
							}
							owner.cursor = owner.cursor.next;
						}
					}

					// Special row effect
					if (owner.clearedRowFlag) {
						// clearedRowFlag is a one-shot request used up here. It applies the same
						// 5-point pass as kind 6, but bursts over every 17-pixel cell of each
						// brick, so a 34 by 17 brick gets 2.
						owner.clearedRowFlag = false;
						owner.brickCursor = owner.bricks;
						while (owner.brickCursor != null) {
							for (int br = 0; br < owner.brickSizes[owner.brickCursor.type][0] / 17; br++) {
								for (int bb = 0; bb < owner.brickSizes[owner.brickCursor.type][1] / 17; bb++) {
									Sprite p = new Sprite(owner,
											owner.brickCursor.x + br * 17 + 8,
											owner.brickCursor.y - bb * 17 - 8,
											5, 0, 0);
									p.next = owner.effects;
									owner.effects = p;
									if (owner.effects.next != null) {
										owner.effects.next.prev = owner.effects;
									}
								}
							}
							owner.brickCursor.hp -= 5;
							if (owner.brickCursor.hp < 1
									&& owner.brickCursor.type != 4) {
								owner.brickCursor.y = -17;
							}
							owner.brickCursor = owner.brickCursor.next;
						}
						owner.clearedRow = true;
					}

					// Destroy bricks with bullets
					owner.cursor = owner.waveShots;
					while (owner.cursor != null) {
						owner.brickCursor = owner.bricks;
						while (owner.brickCursor != null) {
							// 0x3fffffff marks a shot that has already hit. A hit needs the shot
							// point inside x..x + width and y - height..y, and the brick alive or
							// a boss part.
							if (owner.cursor.y < 0x3fffffff
									&& (owner.brickCursor.hp > 0 || owner.brickCursor.type == 4)
									&& owner.cursor.x >= owner.brickCursor.x
									&& owner.cursor.y <= owner.brickCursor.y
									&& owner.cursor.x <= owner.brickCursor.x
									+ (owner.brickSizes[owner.brickCursor.type][0])
									&& owner.cursor.y >= owner.brickCursor.y
									- (owner.brickSizes[owner.brickCursor.type][1])) {
								// Bonus bricks give no point per hit.
								if ((owner.brickCursor.flags & 0x100) == 0) {
									owner.score++;
								}
								Sprite p = new Sprite(owner, owner.cursor.x, owner.cursor.y,
										5, 0, 0);
								p.next = owner.effects;
								owner.effects = p;
								if (owner.effects.next != null) {
									owner.effects.next.prev = owner.effects;
								}
								// A wave shot deals its flags value as damage.
								owner.brickCursor.hp -= owner.cursor.flags;
								if (owner.brickCursor.hp < 1
										&& owner.brickCursor.type != 4) {
									// A kill scores 100 * (multiplier + 1), 300 at multiplier 2,
									// and bursts over each 17-pixel cell.
									owner.score += (100 * (owner.multiplier + 1));
									for (int br = 0; br < owner.brickSizes[owner.brickCursor.type][0] / 17; br++) {
										for (int bb = 0; bb < owner.brickSizes[owner.brickCursor.type][1] / 17; bb++) {
											Sprite pa = new Sprite(owner,
													owner.brickCursor.x + br * 17 + 8,
													owner.brickCursor.y - bb * 17 - 8,
													5, 0, 0);
											pa.next = owner.effects;
											owner.effects = pa;
											if (owner.effects.next != null) {
												owner.effects.next.prev = owner.effects;
											}
										}
									}
									owner.brickCursor.y = -18;
								}
								// Parked far below the view, so the wave-shot cleanup removes it.
								owner.cursor.y = 0x3fffffff;
								// After a hit the scan moves to the next shot and restarts at the
								// first brick, so each shot hits at most one brick per frame; at
								// the last shot it breaks out.
								if (owner.cursor.next == null) {
									break;
								}
								owner.cursor = owner.cursor.next;
								owner.brickCursor = owner.bricks;
								continue;
							}
							owner.brickCursor = owner.brickCursor.next;
						}
						owner.cursor = owner.cursor.next;
					}

					// Destroy moving bricks with bullets
					owner.cursor = owner.playerBullets;
					while (owner.cursor != null) {
						// Only blasts whose lifetime byte has run out test against movers, so a
						// blaster detonates at the end of its run and does not strike on contact;
						// one fired with 20 detonates on its 20th move.
						if ((owner.cursor.dx & 0xff) <= 0) {
							owner.brickCursor = owner.movers;
							while (owner.brickCursor != null) {
								// Horizontal range
								if (owner.cursor.x
										+ owner.shotImage.getHeight() / 2 >= owner.brickCursor.x - 8
										&& owner.cursor.x
										+ owner.shotImage.getHeight() / 2 <= owner.brickCursor.x
										+ (owner.brickSizes[owner.brickCursor.type][0]) + 8
										//Vertical range
										&& owner.cursor.y
										- (owner.shotImage.getHeight() >> 1) >= owner.brickCursor.y
										- (owner.brickSizes[owner.brickCursor.type][1]) - 8
										&& owner.cursor.y
										- (owner.shotImage.getHeight() >> 1) <= owner.brickCursor.y + 8) {
									// Inside the widened box, a hit needs the blast centre within
									// d of the brick centre, d being half of 17 plus the larger
									// brick side; a 34 by 17 brick gives d = max(25, 17) = 25.
									int px = owner.cursor.x + (owner.shotImage.getHeight() >> 1)
											- (owner.brickCursor.x + (owner.brickSizes[owner.brickCursor.type][0] >> 1));
									int py = owner.cursor.y - (owner.shotImage.getHeight() >> 1)
											- (owner.brickCursor.y - (owner.brickSizes[owner.brickCursor.type][1] >> 1));
									int d = Math
											.max((17
													+ owner.brickSizes[owner.brickCursor.type][0]) >> 1,
													(17
													+ owner.brickSizes[owner.brickCursor.type][1]) >> 1);
									if ((px * px + py * py) < d * d) {
										// A destroyed mover leaves a particle and a falling rubble
										// copy in each of its 17-pixel cells.
										owner.brickCursor.hp = 0;
										owner.score += (100 * (owner.multiplier + 1));
										owner.vibrate(50, 100, false);
										for (int br = 0; br < owner.brickSizes[owner.brickCursor.type][0] / 17; br++) {
											for (int bb = 0; bb < owner.brickSizes[owner.brickCursor.type][1] / 17; bb++) {
												Sprite p = new Sprite(
														owner,
														owner.brickCursor.x + br * 17 + 8,
														owner.brickCursor.y - bb * 17 - 8,
														5, 0, 0);
												p.next = owner.particles;
												owner.particles = p;
												if (owner.particles.next != null) {
													owner.particles.next.prev = owner.particles;
												}
												Brick b = new Brick(owner, new short[] { 0, 0, 0, 0 });
												b.type = owner.brickCursor.type;
												b.x = owner.brickCursor.x;
												b.y = owner.brickCursor.y;
												b.next = owner.fallingBricks;
												owner.fallingBricks = b;
												if (owner.fallingBricks.next != null) {
													owner.fallingBricks.next.prev = owner.fallingBricks;
												}
											}
										}
										owner.brickCursor.y = -18;
									}
								}
								owner.brickCursor = owner.brickCursor.next;
							}
							// A detonation spawns a follow-up 8 pixels lower with dx + 0x101: the
							// high byte counts generations and the low byte becomes 1, so it
							// detonates on its next move. Generations 0 and 1 spawn, giving three
							// blasts (dx 20, then 0x101, then 0x201); spread blasts (flag 0x80) go
							// on chaining until the bottom cleanup removes them. The follow-up is
							// pushed at the head, so this walk does not reach it.
							if (owner.cursor.dx >> 8 < 2
									|| (owner.cursor.flags & 0x80) != 0) {
								Sprite p = new Sprite(owner, owner.cursor.x,
										owner.cursor.y + 8, owner.cursor.dx + 0x101,
										owner.cursor.dy, owner.cursor.flags);
								p.next = owner.playerBullets;
								owner.playerBullets = p;
								if (owner.playerBullets.next != null) {
									owner.playerBullets.next.prev = owner.playerBullets;
								}
							}
						}
						owner.cursor = owner.cursor.next;
					}
					owner.cursor = owner.playerBullets;
					while (owner.cursor != null) {
						// Deflect off the bounce brick
						owner.brickCursor = owner.bricks;
						while (owner.brickCursor != null) {
							// Only bonus bricks (flag 0x100) deflect blasts.
							if ((owner.brickCursor.flags & 0x100) > 0) {
								// Horizontal range
								if (owner.cursor.x
										+ owner.shotImage.getHeight() / 2 >= owner.brickCursor.x - 8
										&& owner.cursor.x
										+ owner.shotImage.getHeight() / 2 <= owner.brickCursor.x
										+ (owner.brickSizes[owner.brickCursor.type][0]) + 8
										//Vertical range
										&& owner.cursor.y >= owner.brickCursor.y
										- (owner.brickSizes[owner.brickCursor.type][1])
										&& owner.cursor.y
										- (owner.shotImage.getHeight() >> 1) <= owner.brickCursor.y + 8) {
									// A blast touching a bonus brick is cut short: its lifetime
									// byte and low three flag bits are cleared and it is moved to
									// the brick's top edge, y - height, so it is removed in this
									// frame's cleanup. A follow-up is added only for generations 0
									// and 1.
									owner.cursor.dx -= (owner.cursor.dx & 0xff);
									owner.cursor.flags -= (owner.cursor.flags & 7);
									owner.cursor.y = owner.brickCursor.y
											- (owner.brickSizes[owner.brickCursor.type][1]);
									if (owner.cursor.dx >> 8 < 2) {
										Sprite p = new Sprite(owner, owner.cursor.x,
												owner.cursor.y + 8,
												owner.cursor.dx + 0x101, owner.cursor.dy,
												owner.cursor.flags);
										p.next = owner.playerBullets;
										owner.playerBullets = p;
										if (owner.playerBullets.next != null) {
											owner.playerBullets.next.prev = owner.playerBullets;
										}
									}
								}
							}
							owner.brickCursor = owner.brickCursor.next;
						}
						owner.cursor = owner.cursor.next;
					}

					// Check for collision with bricks
					if (!owner.dying) {
						// Hit a brick
						owner.brickCursor = owner.bricks;
						while (owner.brickCursor != null) {
							// A box test first, then a circle of radius 8 plus half the larger
							// brick side, measured from the brick's x, y corner; a 17 by 17 brick
							// gives 16.
							if (owner.playerX >= owner.brickCursor.x - 17
									&& owner.playerX <= owner.brickCursor.x
									+ (owner.brickSizes[owner.brickCursor.type][0])
									&& owner.playerY >= owner.brickCursor.y - 17
									&& owner.playerY <= owner.brickCursor.y
									+ (owner.brickSizes[owner.brickCursor.type][1])) {
								int px = owner.playerX - owner.brickCursor.x;
								int py = owner.playerY - owner.brickCursor.y;
								int d = Math
										.max(8
												+ (owner.brickSizes[owner.brickCursor.type][0] >> 1),
												8
												+ (owner.brickSizes[owner.brickCursor.type][1] >> 1));
								if ((px * px + py * py) < d * d) {
									owner.hurt = true;
									if ((owner.brickCursor.flags & 0x100) == 0) {
										owner.score += 10;
									}
									if (owner.powerTimer == 0) {
										// Damage grows with the multiplier, 20 at multiplier 1 and
										// 40 at 3; invulnerability skips it, but hurt, score and
										// vibration still apply.
										owner.energy -= 20 + 10 * (owner.multiplier - 1);
										owner.playSound(owner.explodeSound);
									}
									owner.vibrate(50, 100, false);
									// Damage brick
									if (owner.boss == null) {
										// A collision damages the brick by 20 only while no boss
										// exists.
										owner.brickCursor.hp -= 20;
									}
									if (owner.brickCursor.hp < 1
											&& owner.brickCursor.type != 4) {
										// Explode brick
										for (int br = 0; br < owner.brickSizes[owner.brickCursor.type][0] / 17; br++) {
											for (int bb = 0; bb < owner.brickSizes[owner.brickCursor.type][1] / 17; bb++) {
												Sprite p = new Sprite(
														owner,
														owner.brickCursor.x + br * 17 + 8,
														owner.brickCursor.y - bb * 17 - 8,
														5, 0, 0);
												p.next = owner.effects;
												owner.effects = p;
												if (owner.effects.next != null) {
													owner.effects.next.prev = owner.effects;
												}
											}
										}
										owner.playSound(owner.explodeSound);
										owner.brickCursor.y = -18;
									}
								}
							}
							owner.brickCursor = owner.brickCursor.next;
						}
						// Hit debris
						owner.cursor = owner.debris;
						while (owner.cursor != null) {
							// Debris uses the ship's 17-pixel box alone, is parked at -18 on
							// contact and costs 10 + 5 * (multiplier - 1) energy.
							if (owner.cursor.x >= owner.playerX
									&& owner.cursor.x <= owner.playerX + 17
									&& owner.cursor.y <= owner.playerY
									&& owner.cursor.y >= owner.playerY - 17) {
								// Explode onscreen
								if ((owner.cursor.flags & 0x400) > 0) {
									Sprite p = new Sprite(owner, owner.cursor.x, owner.cursor.y,
											5, 0, 0);
									p.next = owner.effects;
									owner.effects = p;
									if (owner.effects.next != null) {
										owner.effects.next.prev = owner.effects;
									}
								}
								owner.hurt = true;
								owner.cursor.y = -18;
								owner.vibrate(50, 100, false);
								if (owner.powerTimer == 0) {
									owner.energy -= 10 + 5 * (owner.multiplier - 1);
									owner.playSound(owner.explodeSound);
								}
							}
							owner.cursor = owner.cursor.next;
						}
						// Hit laser beam
						owner.cursor = owner.enemyBullets;
						while (owner.cursor != null) {
							// Only beams aged 20 or more count, which is the single frame before
							// the cleanup removes them. hurt is set from the widened box, while
							// energy loss needs the point (x - 8, y + 8) within 17 pixels of
							// (playerX, playerY).
							if ((owner.cursor.flags & 0xff) >= 20) {
								if (owner.cursor.x >= owner.playerX - 8
										&& owner.cursor.x <= owner.playerX + 17 + 8
										&& owner.cursor.y <= owner.playerY + 8
										&& owner.cursor.y >= owner.playerY - 17 - 8) {
									owner.hurt = true;
									int px = owner.cursor.x - 8 - owner.playerX;
									int py = owner.cursor.y + 8 - owner.playerY;
									if ((px * px + py * py) <= hitRadiusSquared) {
										owner.vibrate(50, 100, false);
										if (owner.powerTimer == 0) {
											owner.energy -= 10 + 5 * (owner.multiplier - 1);
											owner.playSound(owner.explodeSound);
										}
									}
								}
							}
							owner.cursor = owner.cursor.next;
						}
						// Destroyed
						if (owner.energy <= 0) {
							// Death stores a resume point one combo lower; below 2 it stays at 2
							// and the stage steps down, never under 0. Example: combo 2 at stage 1
							// resumes as combo 2 at stage 0.
							owner.energy = 0;
							owner.lives--;
							owner.deathTimer = 2;
							owner.deathCountdown = 12;
							owner.dying = true;
							owner.resumeCombo = owner.combo;
							owner.resumeStage = owner.stage;
							owner.resumeCombo--;
							if (owner.resumeCombo < 2) {
								owner.resumeCombo = 2;
								owner.resumeStage--;
								if (owner.resumeStage < 0) {
									owner.resumeStage = 0;
								}
							}
						}
					}

					// Update available lives
					if (owner.score > owner.nextLifeScore) {
						// At most one life is added per frame, and the next threshold moves up by
						// 7500.
						owner.lives++;
						owner.nextLifeScore += 7500;
					}

					// Clean up wave shots that pass the bottom of the view
					owner.cursor = owner.waveShots;
					// Each cleanup pass unlinks nodes in place; a removed node keeps its own next,
					// so the walk continues from it. Wave shots leave once below the view's
					// bottom, shots parked at 0x3fffffff included.
					while (owner.cursor != null) {
						if (owner.cursor.y > owner.scrollY + owner.getHeight()) {
							// First item
							if (owner.cursor == owner.waveShots) {
								if (owner.cursor.next != null) {
									owner.waveShots = owner.cursor.next;
									owner.waveShots.prev = null;
								} // Only item
								else {
									owner.waveShots = null;
								}
							}
							// Last item
							else if (owner.cursor.next == null) {
								owner.cursor.prev.next = null;
							}
							// Middle item
							else {
								owner.cursor.prev.next = owner.cursor.next;
								owner.cursor.next.prev = owner.cursor.prev;
							}
						}
						owner.cursor = owner.cursor.next;
					}

					// Clean up laser beams
					owner.cursor = owner.enemyBullets;
					while (owner.cursor != null) {
						// A beam reaching age 20 bursts and is removed. With flag 0x200 it also
						// throws four debris shards, taking the table's pairs as dx and dy with 2
						// added to each dy: 3,2 then 0,-1 then -3,2 then 0,5.
						if ((owner.cursor.flags & 0xff) >= 20) {
							Sprite p = new Sprite(owner, owner.cursor.x, owner.cursor.y,
									5, 1, 0);
							p.next = owner.effects;
							owner.effects = p;
							if (owner.effects.next != null) {
								owner.effects.next.prev = owner.effects;
							}
							if ((owner.cursor.flags & 0x200) != 0) {
								int[] dm = new int[] { 3, 0, 0, -3, -3, 0, 0, 3 };
								for (int i = 0; i < dm.length; i += 2) {
									Sprite q = new Sprite(owner, owner.cursor.x,
											owner.cursor.y, dm[i], dm[i + 1] + 2, 0);
									q.next = owner.debris;
									owner.debris = q;
									if (owner.debris.next != null) {
										owner.debris.next.prev = owner.debris;
									}
								}
							}
							// First item
							if (owner.cursor == owner.enemyBullets) {
								if (owner.cursor.next != null) {
									owner.enemyBullets = owner.cursor.next;
									owner.enemyBullets.prev = null;
								} // Only item
								else {
									owner.enemyBullets = null;
								}
							}
							// Last item
							else if (owner.cursor.next == null) {
								owner.cursor.prev.next = null;
							}
							// Middle item
							else {
								owner.cursor.prev.next = owner.cursor.next;
								owner.cursor.next.prev = owner.cursor.prev;
							}
						}
						owner.cursor = owner.cursor.next;
					}

					// Clean up blasters that hit things or aim off the screen
					owner.cursor = owner.playerBullets;
					while (owner.cursor != null) {
						// Blasts leave once their lifetime byte is spent or they pass 17 pixels
						// beyond the ship's lowest position, each leaving a particle at its
						// centre.
						if ((owner.cursor.dx & 0xff) <= 0
								|| owner.cursor.y > owner.scrollY + 17 + owner.getHeight()
								- owner.shipImage.getHeight()) {
							Sprite p = new Sprite(owner, owner.cursor.x
									+ (owner.shotImage.getHeight() >> 1), owner.cursor.y
									- (owner.shotImage.getHeight() >> 1), 5, 0, 0);
							p.next = owner.particles;
							owner.particles = p;
							if (owner.particles.next != null) {
								owner.particles.next.prev = owner.particles;
							}
							// First item
							if (owner.cursor == owner.playerBullets) {
								if (owner.cursor.next != null) {
									owner.playerBullets = owner.cursor.next;
									owner.playerBullets.prev = null;
								} // Only item
								else {
									owner.playerBullets = null;
								}
							}
							// Last item
							else if (owner.cursor.next == null) {
								owner.cursor.prev.next = null;
							}
							// Middle item
							else {
								owner.cursor.prev.next = owner.cursor.next;
								owner.cursor.next.prev = owner.cursor.prev;
							}
						}
						owner.cursor = owner.cursor.next;
					}

					// Clean up debris that travels off field
					owner.cursor = owner.debris;
					while (owner.cursor != null) {
						// Debris leaves once more than half its image is past any side of the
						// view, with the right side at the smaller of the canvas width and 119.
						// The left bound is (-width) >> 1, e.g. -9 for an image 17 wide.
						if (owner.cursor.y < owner.scrollY
								- (owner.debrisImage.getHeight() >> 1)
								|| owner.cursor.y > owner.scrollY + owner.getHeight()
								+ (owner.debrisImage.getHeight() >> 1)
								|| owner.cursor.x < -owner.debrisImage.getWidth() >> 1
								|| owner.cursor.x > Math.min(
										owner.getWidth(), 119)
										+ (owner.debrisImage.getWidth() >> 1)) {
							// First item
							if (owner.cursor == owner.debris) {
								if (owner.cursor.next != null) {
									owner.debris = owner.cursor.next;
									owner.debris.prev = null;
								} // Only item
								else {
									owner.debris = null;
								}
							}
							// Last item
							else if (owner.cursor.next == null) {
								owner.cursor.prev.next = null;
							}
							// Middle item
							else {
								owner.cursor.prev.next = owner.cursor.next;
								owner.cursor.next.prev = owner.cursor.prev;
							}
						}
						owner.cursor = owner.cursor.next;
					}

					// Clean up static bricks that have passed the player
					owner.brickCursor = owner.bricks;
					while (owner.brickCursor != null) {
						// Wall bricks, movers, pickups, droppings, hazards and rubble are all
						// dropped once y is less than scrollY, which also removes anything parked
						// at -17 or -18.
						if (owner.brickCursor.y < owner.scrollY) {
							// First item
							if (owner.brickCursor == owner.bricks) {
								if (owner.brickCursor.next != null) {
									owner.bricks = owner.brickCursor.next;
									owner.bricks.prev = null;
								} // Only item
								else {
									owner.bricks = null;
								}
							}
							// Last item
							else if (owner.brickCursor.next == null) {
								owner.brickCursor.prev.next = null;
							}
							// Middle item
							else {
								owner.brickCursor.prev.next = owner.brickCursor.next;
								owner.brickCursor.next.prev = owner.brickCursor.prev;
							}
						}
						owner.brickCursor = owner.brickCursor.next;
					}

					// Clean up moving bricks that have passed the player
					owner.brickCursor = owner.movers;
					while (owner.brickCursor != null) {
						if (owner.brickCursor.y < owner.scrollY) {
							// First item
							if (owner.brickCursor == owner.movers) {
								if (owner.brickCursor.next != null) {
									owner.movers = owner.brickCursor.next;
									owner.movers.prev = null;
								} // Only item
								else {
									owner.movers = null;
								}
							}
							// Last item
							else if (owner.brickCursor.next == null) {
								owner.brickCursor.prev.next = null;
							}
							// Middle item
							else {
								owner.brickCursor.prev.next = owner.brickCursor.next;
								owner.brickCursor.next.prev = owner.brickCursor.prev;
							}
						}
						owner.brickCursor = owner.brickCursor.next;
					}

					// Clean up pickups that have passed the player or were collected
					owner.cursor = owner.pickups;
					while (owner.cursor != null) {
						if (owner.cursor.y < owner.scrollY) {
							// First item
							if (owner.cursor == owner.pickups) {
								if (owner.cursor.next != null) {
									owner.pickups = owner.cursor.next;
									owner.pickups.prev = null;
								} // Only item
								else {
									owner.pickups = null;
								}
							}
							// Last item
							else if (owner.cursor.next == null) {
								owner.cursor.prev.next = null;
							}
							// Middle item
							else {
								owner.cursor.prev.next = owner.cursor.next;
								owner.cursor.next.prev = owner.cursor.prev;
							}
						}
						owner.cursor = owner.cursor.next;
					}

					// Clean up droppings that have passed the player
					owner.cursor = owner.droppings;
					while (owner.cursor != null) {
						if (owner.cursor.y < owner.scrollY) {
							// First item
							if (owner.cursor == owner.droppings) {
								if (owner.cursor.next != null) {
									owner.droppings = owner.cursor.next;
									owner.droppings.prev = null;
								} // Only item
								else {
									owner.droppings = null;
								}
							}
							// Last item
							else if (owner.cursor.next == null) {
								owner.cursor.prev.next = null;
							}
							// Middle item
							else {
								owner.cursor.prev.next = owner.cursor.next;
								owner.cursor.next.prev = owner.cursor.prev;
							}
						}
						owner.cursor = owner.cursor.next;
					}

					// Eliminate expired effects
					owner.cursor = owner.effects;
					while (owner.cursor != null) {
						owner.cursor.dx--;
						// Effects and particles use dx as a frame countdown and vanish once it
						// goes negative, or when y is below -17.
						if (owner.cursor.dx < 0 || owner.cursor.y < -17) {
							// First item
							if (owner.cursor == owner.effects) {
								if (owner.cursor.next != null) {
									owner.effects = owner.cursor.next;
									owner.effects.prev = null;
								} // Only item
								else {
									owner.effects = null;
								}
							}
							// Last item
							else if (owner.cursor.next == null) {
								owner.cursor.prev.next = null;
							}
							// Middle item
							else {
								owner.cursor.prev.next = owner.cursor.next;
								owner.cursor.next.prev = owner.cursor.prev;
							}
						}
						owner.cursor = owner.cursor.next;
					}

					// Eliminate expired particles
					owner.cursor = owner.particles;
					while (owner.cursor != null) {
						owner.cursor.dx--;
						if (owner.cursor.dx < 0 || owner.cursor.y < -17) {
							// First item
							if (owner.cursor == owner.particles) {
								if (owner.cursor.next != null) {
									owner.particles = owner.cursor.next;
									owner.particles.prev = null;
								} // Only item
								else {
									owner.particles = null;
								}
							}
							// Last item
							else if (owner.cursor.next == null) {
								owner.cursor.prev.next = null;
							}
							// Middle item
							else {
								owner.cursor.prev.next = owner.cursor.next;
								owner.cursor.next.prev = owner.cursor.prev;
							}
						}
						owner.cursor = owner.cursor.next;
					}

					// Clean up hazards
					owner.cursor = owner.hazards;
					while (owner.cursor != null) {
						// Have fallen past the player
						if (owner.cursor.y < owner.scrollY) {
							// First item
							if (owner.cursor == owner.hazards) {
								if (owner.cursor.next != null) {
									owner.hazards = owner.cursor.next;
									owner.hazards.prev = null;
								} // Only item
								else {
									owner.hazards = null;
								}
							}
							// Last item
							else if (owner.cursor.next == null) {
								owner.cursor.prev.next = null;
							}
							// Middle item
							else {
								owner.cursor.prev.next = owner.cursor.next;
								owner.cursor.next.prev = owner.cursor.prev;
							}
						}
						owner.cursor = owner.cursor.next;
					}

					// Clean up brick rubble
					owner.brickCursor = owner.fallingBricks;
					while (owner.brickCursor != null) {
						// Have fallen past the player
						if (owner.brickCursor.y < owner.scrollY) {
							// First item
							if (owner.brickCursor == owner.fallingBricks) {
								if (owner.brickCursor.next != null) {
									owner.fallingBricks = owner.brickCursor.next;
									owner.fallingBricks.prev = null;
								} // Only item
								else {
									owner.fallingBricks = null;
								}
							}
							// Last item
							else if (owner.brickCursor.next == null) {
								owner.brickCursor.prev.next = null;
							}
							// Middle item
							else {
								owner.brickCursor.prev.next = owner.brickCursor.next;
								owner.brickCursor.next.prev = owner.brickCursor.prev;
							}
						}
						owner.brickCursor = owner.brickCursor.next;
					}

					// End of the level, for LEVEL COMPLETED
					if (owner.bricks == null && owner.movers == null
							&& owner.effects == null && owner.particles == null
							&& owner.waveShots == null && owner.playerBullets == null
							&& (owner.spawnLimit * 17 < owner.scrollY || owner.brickIndex >= owner.brickLayout.length)
							&& !owner.dying) {
						// Clean up any debris
						owner.debris = null;
						// Clean up laser beams
						owner.enemyBullets = null;
						// Play the level sound
						owner.levelEnding = true;
						// The level ends when no wall brick, mover, effect, particle or player
						// shot is left, the scroll has passed spawnLimit rows or every brick entry
						// has spawned, and the ship is alive. levelEnding skips the whole
						// simulation from then on, so this sound plays once.
						owner.playSound(owner.levelSound);
					}

					// Test to finish level prematurely
					if (owner.forceLevelEnd) {
						// Clean up any debris
						owner.debris = null;
						// Clean up laser beams
						owner.enemyBullets = null;
						// Play the level sound
						owner.levelEnding = true;
						// A forced end also puts the ship two view heights plus 17 past scrollY,
						// beyond the exit line, so the flight below stops the loop in this same
						// frame.
						owner.playSound(owner.levelSound);
						// Yoink off screen
						owner.playerY = owner.scrollY + 2 * owner.getHeight() + 17;
					}

					// Display explosions while dying
					if (owner.dying) {
						// The death sequence places a blast every 2 frames, 11 at random points on
						// the ship and a twelfth at its centre, then waits 50 frames before a
						// respawn or game over.
						owner.deathTimer--;
						if (owner.deathTimer <= 0 && owner.deathCountdown > 0) {
							owner.deathTimer = 2;
							owner.deathCountdown--;
							Sprite p;
							// Final explosion
							if (owner.deathCountdown == 0) {
								p = new Sprite(owner, owner.playerX + 8, owner.playerY
										- 8, 5, 0, 0);
								owner.deathTimer = 50;
								owner.playSound(owner.gameOverSound);
							} else {
								p = new Sprite(owner, owner.playerX
										+ owner.randomInt(17), owner.playerY
										+ owner.randomInt(17) - 17, 5, 0, 0);
							}
							p.next = owner.effects;
							owner.effects = p;
							if (owner.effects.next != null) {
								owner.effects.next.prev = owner.effects;
							}
						}
						if (owner.deathTimer <= 0 && owner.deathCountdown == 0) {
							if (owner.lives > 0) {
								// The frame counter restarts at 2, as at the start of run, so the
								// respawned level gets the same movement timing.
								frameCount = 2;
								owner.advanceLevel();
								// Apply the row zero pickups
								for (int i = 0; i < owner.pickupLayout.length; i++) {
									// Row-zero pickups, never placed in the field, take effect
									// here: kind 0 adds a combo, and only when the kind is not 0
									// are kinds 2 and 3 checked, selecting stage 1 and stage 2.
									if (owner.pickupLayout[i][2] == 0) {
										if (owner.pickupLayout[i][0] == 0) {
											owner.combo++;
										}
										else
											if (owner.pickupLayout[i][0] == 2) {
												owner.stage = 1;
											}
									else
										if (owner.pickupLayout[i][0] == 3) {
											owner.stage = 2;
										}
									}
								}
								//Place hazards along row by row for the scroll start
								owner.hazards = null;
								// Prefills rubble on each row from the ship's height down to the
								// view's bottom plus one side image, with the same chance as the
								// per-frame spawn, so the restarted scroll already has rocks in
								// view.
								for (int i = owner.shipImage.getHeight(); i < owner
										.getHeight() - owner.shipImage.getHeight() + owner.sideImage.getHeight(); i++) {
									// Loose rubble in space
									if (owner.randomInt(owner.sideImage.getHeight() >> 1) == 0) {
										owner.cursor = new Sprite(
												owner,
												owner.randomInt(owner.getWidth() + owner.sideImage.getWidth())
												- owner.sideImage
												.getWidth(), i, 0,
												0, 0);
										owner.cursor.next = owner.hazards;
										owner.hazards = owner.cursor;
										if (owner.hazards.next != null) {
											owner.hazards.next.prev = owner.hazards;
										}
									}
								}
							} else {
								// With no lives left the canvas is hidden and stopped, and the
								// listener receives gameOverCommand.
								owner.hideNotify();
								owner.stopGame();
								owner.listener.commandAction(
										owner.gameOverCommand,
										owner.displayable);
							}
						}
					} // End dying

				}
				// Fly the ship off screen
				if (owner.levelEnding) {
					// During the exit the scroll is frozen and the ship moves 4 pixels a frame.
					// Once it is 17 past the view's bottom the loop flag is cleared, and after a
					// 300 ms pause the listener gets levelCompleteCommand.
					owner.playerY += 4;
					if (owner.playerY > owner.scrollY + owner.getHeight() + 17) {
						// Make the thread stop
						owner.running = false;
						// Little time to compose a thought
						try {
							Thread.sleep(300);
						} catch (Exception ce) {
						}
						owner.listener.commandAction(
								owner.levelCompleteCommand, owner.displayable);
					}
				}

				// The frame is drawn even after running is cleared, but it is shown and paced by
				// the 100 ms sleep only while running; any exception there, interrupts included,
				// is ignored.
				GameCanvas.render( owner, null );
				if (owner.running) {
					// Put it to the screen
					try {
						GameCanvas.show( owner );
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
			}
		} // End game loop
	}
}
