/*
 * Drives the hero (kind 0) and the enemy and critter kinds 1 to 8: setup loads a kind's image,
 * size, speed and hit box; update moves the sprite each tick, runs every collision check and
 * drives each enemy's timer; render draws the shadow, the sheet frame and the hero's smoke. Every
 * sprite reads the shared static GameCanvas, above all game.heroSprite, which enemies steer toward
 * and which is used when placing them. Movement is kept inside a diamond-shaped field bounded by
 * four lines of slope one half, tested against the sprite's bottom edge. An enemy's timer cycles
 * through knockback, a run of steps, and a one-step turn toward the hero.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite2 {

	public static final byte kindTank = 10;
	public static final byte kindSlime = 7;
	public static final byte kindBat = 2;
	public static final byte kindMage = 5;
	public static final byte kindWizard = 11;
	public static final byte kindKnight = 6;
	public static final byte kindRogue = 3;
	public static final byte kindBrute = 4;
	public static final byte kindPawn = 1;
	public static final byte kindIdle = 0;
	public static final byte kindGhost = 9;
	public static final byte kindSpider = 8;
	static final byte kindGuard = 5;
	public static final byte[] runFrames = {0, 1, 2};
	public static final byte[] crowFrames = {0, 1, 2};
	/**
	 * Pose values: 0 is up and the numbers go clockwise in 45-degree steps (2 right, 4 down, 6
	 * left), the numbering used by directionTo, move, render and update; a pose plus or minus 4 is
	 * the opposite direction.
	 */
	public static final byte dirDown = 4;
	public static final byte dirDownLeft = 5;
	public static final byte dirDownRight = 3;
	public static final byte dirLeft = 6;
	public static final byte dirRight = 2;
	public static final byte dirUp = 0;
	public static final byte dirUpLeft = 7;
	public static final byte dirUpRight = 1;
	public static final byte[] walkFrames = {0, 1, 2};
	static final byte resetTimerLimit = 60;
	static byte[] attackFrames = {0, 1};
	/**
	 * The hero's default frame list, set by setup, setAnimState(1) and the end of a stun.
	 */
	public static final byte[] idleFrames = {0, 1, 2, 3};
	public static final byte[] hurtFrames = {5, 4, 5};
	public static final byte kindCrab = 5;
	public static final byte kindCrow = 6;
	/**
	 * One box per pose for kind 3, each as {x offset, y offset, width, height} from posX and posY;
	 * collides indexes it by pose, so the pose must stay in 0 to 7.
	 */
	private final byte[][] dogHitBoxes = {{14, 11, 19, 15}, {13, 15, 19, 11}, {13, 17, 19, 14}, {15, 18, 17, 19}, {14, 10, 20, 28}, {14, 18, 17, 19}, {14, 17, 19, 14}, {14, 11, 19, 15}};
	/**
	 * setup, update and render test kind against the literals 0 to 8; in setup those numbers load
	 * the images named by kindHero through kindStarfish, e.g. 4 loads game.wolfImage. Several
	 * constants in both groups share a value, such as kindMage, kindGuard and kindCrab at 5.
	 */
	public static final byte kindHero = 0;
	public static final byte kindPirate1 = 1;
	public static final byte kindPirate2 = 2;
	public static final byte kindDog = 3;
	public static final byte kindStarfish = 8;
	public static final byte kindTurtle = 7;
	public static final byte kindWolf = 4;
	/**
	 * Indexed [pose][frame number taken from frameSeq] for kind 4, each box in the same order as
	 * dogHitBoxes; the three boxes per pose match the frame numbers 0 to 2 of jumpFrames.
	 */
	private final byte[][][] wolfHitBoxes = {
		{{23, 9, 18, 30}, {18, 24, 24, 18}, {19, 14, 22, 28}}, {{29, 22, 17, 12}, {23, 21, 21, 13}, {17, 21, 29, 13}}, {{0, 37, 58, 11}, {0, 38, 58, 14}, {0, 38, 58, 12}}, {{22, 23, 18, 13}, {17, 45, 24, 12}, {25, 46, 24, 13}}, {{23, 27, 18, 23}, {22, 40, 20, 16}, {18, 40, 24, 19}}, {{18, 33, 18, 13}, {17, 45, 24, 12}, {9, 46, 24, 13}}, {{0, 37, 58, 11}, {0, 38, 58, 14}, {0, 38, 58, 12}}, {{12, 22, 17, 12}, {14, 21, 21, 13}, {12, 21, 29, 13}}};
	/**
	 * update compares frameSeq with this array by reference, so only a sprite holding this very
	 * array counts as pushed; another list with the same values would not.
	 */
	public static final byte[] pushFrames = {0, 1, 2};
	public static final byte[] moveFrames = {0, 1, 2, 3};
	public static final byte[] frameCycle = {0, 1, 2, 3};
	public static final byte[] hitFrames = {0, 1, 2};
	public static final byte[] swimFrames = {0, 1};
	public static final byte[] jumpFrames = {0, 1, 2};
	/**
	 * Collision box as {x offset, y offset, width, height} from posX and posY; collides adds it to
	 * the position and rewrites it for kinds 3 and 4 on each call.
	 */
	public int hitBox[];

	/**
	 * Direction 0 to 7; selects the sheet row in render and the step in move, and indexes the hit
	 * box tables.
	 */
	byte pose;
	byte frameIndex;
	byte shoesHint;
	byte conchHint;

	byte ropeHint;
	byte stoneHint;

	/**
	 * One flag per level group (level / 4 of 0, 1 and 2 use A, B and C): update sets it to 0 and
	 * switches the game to STATE_HINT the first time the hero stands on that group's slow tiles,
	 * so each hint shows once until setup for kind 0 resets it.
	 */
	byte roughHintB;
	byte roughHintA;
	byte roughHintC;
	/**
	 * Raises the hero's steps in update and turns on the smoke in render.
	 */
	boolean fast;
	/**
	 * Kind of the sprite that last hit this one, or -1 when none.
	 */
	byte hitBy;
	Image image;
	/**
	 * Frame size in pixels: also the column stride in the sheet and the size used by the edge
	 * tests and spawning; render sets it to 55 by 53 during knockback.
	 */
	int height;
	int width;
	boolean active;
	byte health;
	/**
	 * Set by every constructor call; all sprites read the canvas through it.
	 */
	static GameCanvas game;
	byte frameSeq[];
	/**
	 * Shared by all sprites, but only the fast hero's smoke advances it.
	 */
	static int tick;
	/**
	 * Pixels per tick on each axis; every pair set in setup and update keeps stepX at twice stepY,
	 * the same slope as the field's edges, so a diagonal step runs parallel to an edge.
	 */
	byte stepX;
	byte stepY;
	byte animState;
	/**
	 * Read by the hero's update in game mode 1 to refill items and bring in more enemies.
	 */
	int treasures;
	/**
	 * Ticks of stun left for the hero; while above 0 update forces the slow step.
	 */
	int stunTimer;
	/**
	 * Enemy phase counter: above timerReset + 5 the sprite is knocked back, from timerReset + 5
	 * down to 1 it steps once per tick, and at 0 it re-aims at the hero and restarts at
	 * timerReset.
	 */
	byte timer;
	byte timerReset;
	byte kind;
	/**
	 * Top-left corner of the frame in map pixels; render subtracts the camera position.
	 */
	int posX;
	int posY;

	/**
	 * The -1 values mean "not yet set". The hero's roughHint* flags must stay -1 until the first
	 * landing in each level group. game is static, so each new sprite replaces the canvas shared
	 * by all of them.
	 */
	public Sprite2(GameCanvas canvas) {
		// setup or setHitBox fills this before collides reads it; the initial zeros form a
		// zero-size box at the sprite's corner.
		this.hitBox = new int[4];
		this.fast = false;
		this.timer = 0;
		this.hitBy = -1;
		this.roughHintA = -1;
		this.roughHintB = -1;
		this.roughHintC = -1;
		this.stoneHint = -1;
		this.conchHint = -1;
		this.ropeHint = -1;
		this.shoesHint = -1;
		game = canvas;
	}

	/**
	 * Returns the direction 0 to 7 pointing from (x, y) toward the hero's corner. An offset snaps
	 * to a straight direction when one axis is at least three times the other, judged by integer
	 * division, and to the diagonal otherwise.
	 */
	int directionTo(int x, int y) {
		int abs_x = Math.abs(x - game.heroSprite.posX);
		int abs_y = Math.abs(y - game.heroSprite.posY);
		if (abs_x != 0 && abs_y != 0) {
			if (game.heroSprite.posY < y && game.heroSprite.posX < x) {
				// With abs_x 2 and abs_y 7, 7 / 2 is 3, so a mostly vertical offset gives straight
				// up; with abs_x 4 and abs_y 7 both quotients are below 3 and it gives the
				// diagonal 7.
				if (abs_y / abs_x >= 3) {
					return 0;
				}
				if (abs_x / abs_y >= 3) {
					return 6;
				}
				return 7;

			} else if (game.heroSprite.posY < y && game.heroSprite.posX > x) {
				if (abs_x / abs_y >= 3) {
					return 2;
				}
				if (abs_y / abs_x >= 3) {
					return 0;
				}
				return 1;

			} else if (game.heroSprite.posY > y && game.heroSprite.posX > x) {
				if (abs_y / abs_x >= 3) {
					return 4;
				}
				if (abs_x / abs_y >= 3) {
					return 2;
				}
				return 3;

			} else if (game.heroSprite.posY > y && game.heroSprite.posX < x) {
				if (abs_x / abs_y >= 3) {
					return 6;
				}
				if (abs_y / abs_x >= 3) {
					return 4;
				}
				return 5;

			} else if (game.heroSprite.posY < y && game.heroSprite.posX == x) {
				return 0;
			} else if (game.heroSprite.posY > y && game.heroSprite.posX == x) {
				return 4;
			} else if (game.heroSprite.posY == y && game.heroSprite.posX > x) {
				return 2;
			} else if (game.heroSprite.posY == y && game.heroSprite.posX < x) {
				return 6;
			} else {
				return 0;
			}

		} else if (abs_x == 0) {
			if (y > game.heroSprite.posY) {
				return 0;
			}
			return 4;

		} else if (abs_y == 0) {
			if (x > game.heroSprite.posX) {
				return 6;
			}
			return 2;
		} else {
			return 0;
		}
	}

	/**
	 * Loads the kind's image, size, frame list, speed, timer period and base hit box, then places
	 * and aims it. Enemies call updateDirection and respawn, both of which read game.heroSprite,
	 * so the hero must be set up first; a kind outside 0 to 8 changes nothing.
	 */
	public final void setup(byte kind, int x, int y) {
		switch (kind) {
			case 0: { // Hero
				this.posX = x;
				this.posY = y;
				this.stepX = 6;
				this.stepY = 3;
				this.pose = 1;
				this.health = 4;
				this.kind = kind;
				this.active = true;
				this.hitBy = -1;
				this.treasures = 0;
				// The hero keeps the position given and clears treasures and all hint flags, so
				// calling this again starts a fresh run.
				this.image = game.jackImage;
				this.animState = 1;
				this.frameSeq = idleFrames;
				this.frameIndex = 0;
				this.width = 33;
				this.height = 40;
				this.setHitBox(8, 32, 16, 8);
				this.shoesHint = -1;
				this.conchHint = -1;
				this.stoneHint = -1;
				this.ropeHint = -1;
				this.roughHintA = -1;
				this.roughHintB = -1;
				this.roughHintC = -1;

				break;
			}
			case 1: {
				this.kind = kind;
				this.hitBy = -1;
				this.posX = x;
				this.posY = y;
				this.stepX = 6;
				this.stepY = 3;
				this.active = true;
				this.image = game.pirate1Image;
				this.frameIndex = 0;
				this.animState = 1;
				this.frameSeq = moveFrames;
				this.frameIndex = 0;
				this.width = 39;
				this.height = 40;
				this.pose = 0;
				updateDirection();
				// timerReset is the number of steps between turns; a smaller value re-aims more
				// often, here every 6 steps.
				this.timerReset = 6;
				this.timer = timerReset;
				this.setHitBox(12, 32, 16, 8);
				// Moves the enemy away from (x, y) whenever that spot is off the field or on the
				// hero's screen.
				respawn();
				break;

			}
			case 2: {
				this.kind = kind;
				this.hitBy = -1;
				this.posX = x;
				this.posY = y;
				this.stepX = 8;
				this.stepY = 4;
				this.active = true;
				this.image = game.pirate2Image;
				this.frameIndex = 0;
				this.animState = 1;
				this.frameSeq = frameCycle;
				this.frameIndex = 0;
				this.width = 37;
				this.height = 40;
				this.pose = 0;
				updateDirection();
				this.timerReset = 4;
				this.timer = timerReset;
				this.setHitBox(11, 32, 16, 8);
				respawn();
				break;

			}
			case 3: {
				this.kind = kind;
				this.hitBy = -1;
				this.posX = x;
				this.posY = y;
				this.stepX = 8;
				this.stepY = 4;
				this.active = true;
				this.image = game.dogImage;
				this.frameIndex = 0;
				this.animState = 1;
				this.frameSeq = walkFrames;
				this.frameIndex = 0;
				this.width = 46;
				this.height = 38;
				this.pose = 0;
				updateDirection();
				this.timerReset = 4;
				this.timer = timerReset;
				this.setHitBox(15, 30, 16, 8);
				respawn();
				break;
			}
			case 4: {
				this.kind = kind;
				this.hitBy = -1;
				this.posX = x;
				this.posY = y;
				this.stepX = 6;
				this.stepY = 3;
				this.active = true;
				this.image = game.wolfImage;
				this.frameIndex = 0;
				this.animState = 1;
				this.frameSeq = jumpFrames;
				this.frameIndex = 0;
				this.width = 58;
				this.height = 58;
				this.pose = 0;
				updateDirection();
				this.timerReset = 4;
				this.timer = timerReset;
				this.setHitBox(21, 48, 16, 8);
				respawn();
				break;
			}
			case 5: {
				this.kind = kind;
				this.hitBy = -1;
				this.posX = x;
				this.posY = y;
				this.stepX = 6;
				this.stepY = 3;
				this.active = true;
				this.image = game.crabImage;
				this.frameIndex = 0;
				this.animState = 1;
				this.frameSeq = runFrames;
				this.frameIndex = 0;
				this.width = 46;
				this.height = 23;
				this.pose = 0;
				updateDirection();
				this.timerReset = 4;
				this.timer = timerReset;
				this.setHitBox(14, 12, 20, 11);
				respawn();
				break;
			}
			case 6: {
				this.kind = kind;
				this.hitBy = -1;
				this.posX = x;
				this.posY = y;
				// Kinds 6 to 8 are not respawned and leave timer as it was; a new sprite still
				// holds 0, so its first update re-aims and loads timerReset.
				this.stepX = 2;
				this.stepY = 1;
				this.active = true;
				this.image = game.crowImage;
				this.frameIndex = 0;
				this.animState = 1;
				this.frameSeq = crowFrames;
				this.frameIndex = 0;
				this.width = 49;
				this.height = 40;
				this.pose = 0;
				this.timerReset = 10;
				updateDirection();
				// A zero-size box still counts as a point at the corner in collides.
				setHitBox(0, 0, 0, 0);
				break;
			}
			case 7: {
				this.kind = kind;
				this.hitBy = -1;
				this.posX = x;
				this.posY = y;
				this.stepX = 2;
				this.stepY = 1;
				this.active = true;
				this.image = game.turtleImage;
				this.frameIndex = 0;
				this.animState = 1;
				this.frameSeq = swimFrames;
				this.frameIndex = 0;
				this.width = 24;
				this.height = 24;
				this.pose = 0;
				this.timerReset = 10;
				updateDirection();
				setHitBox(0, 0, 24, 24);
				break;
			}
			case 8: {
				this.kind = kind;
				this.hitBy = -1;
				this.posX = x;
				this.posY = y;
				this.stepX = 2;
				this.stepY = 1;
				this.active = true;
				this.image = game.starfishImage;
				this.frameIndex = 0;
				this.animState = 1;
				this.frameSeq = hitFrames;
				this.frameIndex = 0;
				this.width = 24;
				this.height = 19;
				this.pose = 0;
				this.timerReset = 10;
				updateDirection();
				setHitBox(0, 0, 24, 19);
				break;
			}
		}
	}

	void render(Graphics gfx) {
		int frameSrcX = 0;
		int transform = 0;
		int dy = 0;
		// Each pose picks a sheet row, at dy, and a transform. Poses 1, 2 and 3 reuse the
		// rows of 7, 6 and 5 with game.flipHorizontal. frameSrcX is the frame number times the
		// frame width; for example, frame 2 at width 39 starts at x = 78.
		switch (this.pose ) {
			case 1: {
				frameSrcX = this.frameSeq[this.frameIndex ] * this.width ;
				// Kinds 5 and 8 skip both tests, so they always draw row 0 unflipped; kinds 6 and
				// 7 pass the first test and are then set back to row 0 by the second, except in
				// poses 0 and 4.
				if (this.kind != 8 && this.kind != 5) {
					dy = this.height * 3;
					transform = game.flipHorizontal;
				}
				if (this.kind == 7 || this.kind == 6) {
					dy = this.height * 0;
					transform = game.flipHorizontal;
				}
				break;
			}
			case 6: {
				frameSrcX = this.frameSeq[this.frameIndex ] * this.width ;
				if (this.kind != 8 && this.kind != 5) {
					dy = this.height * 2;
					transform = 0;
				}
				if (this.kind == 7 || this.kind == 6) {
					dy = this.height * 0;
					transform = 0;
				}
				break;
			}
			case 7: {
				frameSrcX = this.frameSeq[this.frameIndex ] * this.width ;
				if (this.kind != 8 && this.kind != 5) {
					dy = this.height * 3;
					transform = 0;
				}
				if (this.kind == 7 || this.kind == 6) {
					dy = this.height * 0;
					transform = 0;
				}
				break;
			}
			case 5: {
				frameSrcX = this.frameSeq[this.frameIndex ] * this.width ;
				if (this.kind != 8 && this.kind != 5) {
					dy = this.height * 1;
					transform = 0;
				}
				if (this.kind == 7 || this.kind == 6) {
					dy = this.height * 0;
					transform = 0;
				}
				break;
			}
			case 4: {
				frameSrcX = this.frameSeq[this.frameIndex ] * this.width ;
				if (this.kind != 8 && this.kind != 5) {
					// Pose 4 is row 0 for most kinds but row 2 for kinds 6 and 7.
					dy = this.height * 0;
					transform = 0;
				}
				if (this.kind == 7 || this.kind == 6) {
					dy = this.height * 2;
					transform = 0;
				}
				break;
			}
			case 3: {
				frameSrcX = this.frameSeq[this.frameIndex ] * this.width ;
				if (this.kind != 8 && this.kind != 5) {
					dy = this.height * 1;
					transform = game.flipHorizontal;
				}
				if (this.kind == 7 || this.kind == 6) {
					dy = this.height * 0;
					transform = game.flipHorizontal;
				}
				break;
			}
			case 0: {
				frameSrcX = this.frameSeq[this.frameIndex ] * this.width ;
				if (this.kind != 8 && this.kind != 5) {
					// Pose 0 uses row 4 for most kinds, so their sheets need five rows, e.g. 200
					// pixels tall for height 40.
					dy = this.height * 4;
					transform = 0;
				}
				if (this.kind == 7 || this.kind == 6) {
					dy = this.height * 1;
					transform = 0;
				}
				break;
			}
			case 2: {
				frameSrcX = this.frameSeq[this.frameIndex ] * this.width ;
				if (this.kind != 8 && this.kind != 5) {
					dy = this.height * 2;
					transform = game.flipHorizontal;
				}
				if (this.kind == 7 || this.kind == 6) {
					dy = this.height * 0;
					transform = game.flipHorizontal;
				}
				break;
			}
		}
		// while knocked back, non-hero sprites use the fight animation
		if (this.kind != 0 ) {
			// Above timerReset + 5 the enemy is knocked back; the 55 by 53 size written here stays
			// in use by the edge tests and spawning until update restores the kind's size at
			// timerReset + 5.
			if (this.timer > this.timerReset + 5) {
				if (this.image != game.fightImage) {
					this.image = game.fightImage;
				}
				frameSrcX = this.frameSeq[this.frameIndex ] * 55;
				dy = 0;
				transform = 0;
				this.width = 55;
				this.height = 53;
			}
		}
		// An inactive sprite draws nothing, not even its shadow.
		if (this.active) {
			// Kind 6 belongs to this group but matches no branch, so it has no shadow. The dog's
			// shadow follows its pose, e.g. pose 1 shifts it 8 pixels right and puts it 12 pixels
			// above the frame's bottom.
			if (this.kind == 6 || this.kind == 7 || this.kind == 8 || this.kind == 4 || this.kind == 3) {
				if (this.kind == 7) {
					gfx.drawImage(game.shadowImage, (this.posX + ((this.width - game.shadowImage.getWidth()) / 2)) - TileMapRenderer.cameraX, ((this.posY + this.height) - 8) - TileMapRenderer.cameraY, 0);
				} else if (this.kind == 8) {
					gfx.drawImage(game.shadowImage, (this.posX + ((this.width - game.shadowImage.getWidth()) / 2)) - TileMapRenderer.cameraX, ((this.posY + this.height) - 8) - TileMapRenderer.cameraY, 0);
				} else if (this.kind == 3) {
					if (this.pose > 2 && this.pose < 6) {
						gfx.drawImage(game.shadowImage, (this.posX + ((this.width - game.shadowImage.getWidth()) / 2)) - TileMapRenderer.cameraX, ((this.posY + this.height) - 4) - TileMapRenderer.cameraY, 0);
					} else if (this.pose == 0) {
						gfx.drawImage(game.shadowImage, (this.posX + ((this.width - game.shadowImage.getWidth()) / 2)) - TileMapRenderer.cameraX, ((this.posY + this.height) - 10) - TileMapRenderer.cameraY, 0);
					} else if (this.pose == 1) {
						gfx.drawImage(game.shadowImage, ((this.posX + ((this.width - game.shadowImage.getWidth()) / 2)) + 8) - TileMapRenderer.cameraX, ((this.posY + this.height) - 12) - TileMapRenderer.cameraY, 0);
					} else if (this.pose == 2) {
						gfx.drawImage(game.shadowImage, ((this.posX + ((this.width - game.shadowImage.getWidth()) / 2)) + 5) - TileMapRenderer.cameraX, ((this.posY + this.height) - 8) - TileMapRenderer.cameraY, 0);
					} else if (this.pose == 6) {
						gfx.drawImage(game.shadowImage, ((this.posX + ((this.width - game.shadowImage.getWidth()) / 2)) - 5) - TileMapRenderer.cameraX, ((this.posY + this.height) - 8) - TileMapRenderer.cameraY, 0);
					} else if (this.pose == 7) {
						gfx.drawImage(game.shadowImage, ((this.posX + ((this.width - game.shadowImage.getWidth()) / 2)) - 8) - TileMapRenderer.cameraX, ((this.posY + this.height) - 12) - TileMapRenderer.cameraY, 0);
					}
				}
			} else {
				// The shadow is centred under the frame 4 pixels above its bottom: with width 39
				// and a shadow 19 pixels wide it starts 10 pixels in from posX.
				gfx.drawImage(game.shadowImage, (this.posX + ((this.width - game.shadowImage.getWidth()) / 2)) - TileMapRenderer.cameraX, ((this.posY + this.height) - 4) - TileMapRenderer.cameraY, 0);
			}
			// posX/posY is the frame's top-left corner.
			game.drawRegion(gfx, this.image, (this.posX - TileMapRenderer.cameraX), (this.posY - TileMapRenderer.cameraY), frameSrcX, dy, this.width, this.height, Graphics.TOP | Graphics.LEFT, transform);
			// Smoke is drawn only for the fast hero, and not while the hint shows.
			if (this.kind == 0 && this.fast) {
				if (game.screenState != GameCanvas.STATE_HINT) {
					int dstx = 0, dsty = 0;
					switch (this.pose) {
						case 0:
							dstx = this.posX + ((this.width - game.smokeImage.getWidth() / 2) / 2);
							dsty = this.posY + this.height;
							break;
						case 1:
							dstx = this.posX - game.smokeImage.getWidth() / 2;
							dsty = this.posY + this.height - 2 ;
							break;
						case 2:
							dstx = this.posX - game.smokeImage.getWidth() / 2;
							dsty = this.posY + 5 + ((this.height - game.smokeImage.getHeight() / 2) / 2);
							break;
						case 3:
							dstx = this.posX - game.smokeImage.getWidth() / 2 + 2;
							dsty = this.posY + this.height - 20;
							break;
						case 5:
							dstx = this.posX + this.width;
							dsty = this.posY + this.height - 20;
							break;
						case 6:
							dstx = this.posX + this.width;
							dsty = this.posY + 10 + ((this.height - game.smokeImage.getHeight() / 2) / 2);
							break;
						case 7:
							dstx = this.posX + this.width;
							dsty = this.posY + this.height;
							break;
						default:
							break;
					}
					// Smoke shows on 7 of every 12 counts; the source x is 0 when tick % 6 is 0 or
					// 1 and 15 for 2 to 5, switching between two 15-pixel frames.
					if ((tick % 12) < 7) {
						game.drawRegion(gfx, game.smokeImage, dstx - TileMapRenderer.cameraX, dsty - TileMapRenderer.cameraY, ((tick % 6) < 2) ? 0 : 15, 0, 15, 15, 0, 0);
					}
					tick++;
				}
			}
		}
	}

	/**
	 * Takes one enemy step in the pose's direction while keeping the bottom edge inside the
	 * diamond. A straight pose blocked on one side slides diagonally along the free edge and stays
	 * put when both sides are blocked; a blocked diagonal pose calls updateDirection instead of
	 * moving, so it has turned one step toward the hero by the next tick.
	 */
	void move() {
		switch (this.pose) {
			case 0: {
				if (!pastUpperLeftEdge(this.posX, this.posY) && !pastUpperRightEdge(this.posX, this.posY)) {
					this.posY -= this.stepY;
					break;
				} else if (!pastUpperRightEdge(this.posX, this.posY)) {
					this.posY -= this.stepY;
					this.posX += this.stepX;
					break;
				} else if (!pastUpperLeftEdge(this.posX, this.posY)) {
					this.posX -= this.stepX;
					this.posY -= this.stepY;
					break;
				} else {
					break;
				}
			}
			case 1: {
				if (!pastUpperRightEdge(this.posX, this.posY)) {
					this.posY -= this.stepY;
					this.posX += this.stepX;
					break;
				} else {
					updateDirection();
					break;
				}
			}
			case 2: {
				if (!pastUpperRightEdge(this.posX, this.posY) && !pastLowerRightEdge(this.posX, this.posY)) {
					this.posX += this.stepX;
					break;
				} else if (!pastUpperRightEdge(this.posX, this.posY)) {
					this.posY -= this.stepY;
					this.posX += this.stepX;
					break;
				} else if (!pastLowerRightEdge(this.posX, this.posY)) {
					this.posX += this.stepX;
					this.posY += this.stepY;
					break;
				} else {
					break;
				}
			}
			case 3: {
				if (!pastLowerRightEdge(this.posX, this.posY)) {
					this.posX += this.stepX;
					this.posY += this.stepY;
					break;
				} else {
					updateDirection();
					break;
				}
			}
			case 4: {
				if (!pastLowerLeftEdge(this.posX, this.posY) && !pastLowerRightEdge(this.posX, this.posY)) {
					this.posY += this.stepY;
					break;
				} else if (!pastLowerRightEdge(this.posX, this.posY)) {
					this.posX += this.stepX;
					this.posY += this.stepY;
					break;
				} else if (!pastLowerLeftEdge(this.posX, this.posY)) {
					this.posX -= this.stepX;
					this.posY += this.stepY;
					break;
				} else {
					break;
				}
			}
			case 5: {
				if (!pastLowerLeftEdge(this.posX, this.posY)) {
					this.posX -= this.stepX;
					this.posY += this.stepY;
					break;
				} else {
					updateDirection();
					break;
				}
			}
			case 6: {
				if (!pastUpperLeftEdge(this.posX, this.posY) && !pastLowerLeftEdge(this.posX, this.posY)) {
					this.posX -= this.stepX;
					break;
				} else if (!pastUpperLeftEdge(this.posX, this.posY)) {
					this.posX -= this.stepX;
					this.posY -= this.stepY;
					break;
				} else if (!pastLowerLeftEdge(this.posX, this.posY)) {
					this.posX -= this.stepX;
					this.posY += this.stepY;
					break;
				} else {
					break;
				}
			}
			case 7: {
				if (!pastUpperLeftEdge(this.posX, this.posY)) {
					this.posX -= this.stepX;
					this.posY -= this.stepY;
					break;
				} else {
					updateDirection();
					break;
				}
			}
		}
	}

	/**
	 * Turns the pose at most one 45-degree step toward directionTo's answer: it stays if equal,
	 * goes clockwise if the target is one to three steps clockwise, and goes anticlockwise
	 * otherwise, including when the target is opposite. From pose 2 with the hero at 6, the pose
	 * becomes 1.
	 */
	private void updateDirection() {
		int toward = directionTo(this.posX, this.posY);
		switch (this.pose) {
			case 0: {
				switch (toward) {
					case 0: {
						break;
					}
					case 1:
					case 2:
					case 3: {
						this.pose = 1;
						break;
					}
					default: {
						this.pose =7;
						break;
					}
				}
				break;
			}
			case 1: {
				switch (toward) {
					case 1: {
						break;
					}
					case 2:
					case 3:
					case 4: {
						this.pose = 2;
						break;
					}
					default: {
						this.pose = 0;
						break;
					}
				}
				break;
			}
			case 2: {
				switch (toward) {
					case 2: {
						break;
					}
					case 3:
					case 4:
					case 5: {
						this.pose = 3;
						break;
					}
					default: {
						this.pose = 1;
						break;
					}
				}
				break;
			}
			case 3: {
				switch (toward) {
					case 3: {
						break;
					}
					case 4:
					case 5:
					case 6: {
						this.pose = 4;
						break;
					}
					default: {
						this.pose = 2;
						break;
					}
				}
				break;
			}
			case 4: {
				switch (toward) {
					case 4: {
						break;
					}
					case 5:
					case 6:
					case 7: {
						this.pose = 5;
						break;
					}
					default: {
						this.pose = 3;
						break;
					}
				}
				break;
			}
			case 5: {
				switch (toward) {
					case 5: {
						break;
					}
					case 6:
					case 7:
					case 0: {
						this.pose = 6;
						break;
					}
					default: {
						this.pose = 4;
						break;
					}
				}
				break;
			}

			case 6: {
				switch (toward) {
					case 6: {
						break;
					}
					case 7:
					case 0:
					case 1: {
						this.pose = 7;
						break;
					}
					default: {
						this.pose = 5;
						break;
					}
				}
				break;
			}
			case 7: {
				switch (toward) {
					case 7: {
						break;
					}
					case 0:
					case 1:
					case 2: {
						this.pose = 0;
						break;
					}
					default: {
						this.pose = 6;
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * Looks up the tile under the bottom centre of the frame on the 16-pixel grid and returns true
	 * when its index reaches the level group's threshold (30, 24 or 37). With posX 100, width 33,
	 * posY 200 and height 40 it reads column 7, row 15. Level groups 3 and up always give false;
	 * update gives smaller steps on such tiles.
	 */
	private boolean onSolidTile() {
		boolean onLand = false;
		if (GameCanvas.level / 4 == 0) {
			if (game.tileMap.getTileAt((this.posX + (this.width / 2)) / 16, (this.posY + this.height) / 16) >= 30) {
				onLand = true;
			}
		} else if (GameCanvas.level / 4 == 1) {
			if (game.tileMap.getTileAt((this.posX + (this.width / 2)) / 16, (this.posY + this.height) / 16) >= 24) {
				onLand = true;
			}
		} else if (GameCanvas.level / 4 == 2) {
			if (game.tileMap.getTileAt((this.posX + (this.width / 2)) / 16, (this.posY + this.height) / 16) >= 37) {
				onLand = true;
			}
		} else {
			onLand = false;
		}
		return onLand;
	}

	/**
	 * Moves the pose one step per call according to which side of (x, y) the hero is on, setting 2
	 * or 6 outright when the hero is level with the point and changing nothing when the hero is
	 * exactly on it. With the hero down and to the right and pose 7, the pose becomes 8 and then
	 * wraps to 0.
	 */
	void turnToward(int x, int y) {
		int deltaX = game.heroSprite.posX - x;
		int deltaY = game.heroSprite.posY - y;
		if (deltaX > 0) {
			if (deltaY > 0) {
				if (this.pose != 3) {
					this.pose+= 1;
				}
			} else if (deltaY == 0) {
				this.pose = 2;
			} else if (deltaY < 0) {
				if (this.pose != 1) {
					this.pose+= 1;
				}
			}
		} else if (deltaX == 0) {
			if (deltaY > 0) {
				if (this.pose != 4) {
					this.pose-= 1;
				}
			} else if (deltaY < 0) {
				if (this.pose != 0) {
					this.pose-= 1;
				}
			}
		} else if (deltaX < 0) {
			if (deltaY > 0) {
				if (this.pose != 5) {
					this.pose-= 1;
				}
			} else if (deltaY == 0) {
				this.pose = 6;
			} else if (deltaY < 0) {
				if (this.pose != 7) {
					this.pose-= 1;
				}
			}
		}
		if (this.pose > 7) {
			this.pose = 0;
		}
		if (this.pose < 0) {
			this.pose = 7;
		}
		// Restarting timer gives the new pose a full run of steps before update re-aims.
		this.timer = this.timerReset;
	}

	/**
	 * Draws random map positions until isValidSpawn accepts one; there is no try limit, and an
	 * already valid position is kept unchanged.
	 */
	public void respawn() {
		while (!isValidSpawn(this.posX, this.posY)) {
			this.posX = ResourceLoader.nextRandomInt() % GameCanvas.mapWidth;
			this.posY = ResourceLoader.nextRandomInt() % GameCanvas.mapHeight;
		}
	}

	// inside the diamond-shaped play field and outside the screen area around the hero
	private boolean isValidSpawn(int dx, int dy) {
		// Example: with the hero's centre x at 300 and a screen 240 wide, a sprite passes the
		// horizontal test when its right edge is below 180 or its left edge is above 420; only one
		// of the four screen tests needs to hold.
		boolean ok = false;
		// The four edge tests here are the same lines that the past*Edge methods use.
		if (dy + this.height >= -dx / 2 + 247 &&
		        dy + this.height >= ((dx + this.width) / 2) - 160 &&
		        dy + this.height <= dx / 2 + 192 &&
		        dy + this.height <= -((dx + this.width) / 2) + 608 &&
			(((dx + this.width) < (game.heroSprite.posX + game.heroSprite.width / 2) - game.screenWidth / 2) ||
		        dx > (game.heroSprite.posX + game.heroSprite.width / 2) + game.screenWidth / 2 ||
		        (dy + this.height) < (game.heroSprite.posY + game.heroSprite.height / 2) - game.screenHeight / 2 ||
		        dy > (game.heroSprite.posY + game.heroSprite.height / 2) + game.screenHeight / 2)) {

			ok = true;
		}
		return ok;
	}

	/**
	 * Wraps the index to 0 once it reaches the list's length, e.g. 2 then 0 for a three-frame
	 * list.
	 */
	void advanceFrame(byte[] frames) {
		this.frameIndex ++;
		if (this.frameIndex >= frames.length) {
			this.frameIndex = 0;
		}
	}

	/**
	 * Tests two sprites' hit boxes after refreshing the boxes of a dog or wolf from the tables. It
	 * changes the hitBox of those sprites as a side effect, and update passes enemies in either
	 * position.
	 */
	boolean collides(Sprite2 spr1, Sprite2 spr2) {
		int bottom1;
		int top1;
		int right1;
		int left1;
		int bottom2;
		int top2;
		int right2;
		int left2;
		boolean intersects = false;
		try {
			if (spr1.kind == 3) {
				spr1.setHitBox(this.dogHitBoxes[spr1.pose][0], this.dogHitBoxes[spr1.pose][1], this.dogHitBoxes[spr1.pose][2], this.dogHitBoxes[spr1.pose][3]);
			} else if (spr1.kind == 4) {
				// A wolf uses the frame one before frameIndex, with index 0 wrapping to the last
				// entry, and that entry's frame number selects the box.
				byte value = (byte) (spr1.frameIndex - 1);
				if (value < 0) {
					value = (byte) (spr1.frameSeq.length - 1);
				}
				spr1.setHitBox(this.wolfHitBoxes[spr1.pose][spr1.frameSeq[value]][0], this.wolfHitBoxes[spr1.pose][spr1.frameSeq[value]][1], this.wolfHitBoxes[spr1.pose][spr1.frameSeq[value]][2], this.wolfHitBoxes[spr1.pose][spr1.frameSeq[value]][3]);
			}
			if (spr2.kind == 3) {
				spr2.setHitBox(this.dogHitBoxes[spr2.pose][0], this.dogHitBoxes[spr2.pose][1], this.dogHitBoxes[spr2.pose][2], this.dogHitBoxes[spr2.pose][3]);
			} else if (spr2.kind == 4) {
				byte value = (byte) (spr2.frameIndex - 1);
				if (value < 0) {
					value = (byte) (spr2.frameSeq.length - 1);
				}
				spr2.setHitBox(this.wolfHitBoxes[spr2.pose][spr2.frameSeq[value]][0], this.wolfHitBoxes[spr2.pose][spr2.frameSeq[value]][1], this.wolfHitBoxes[spr2.pose][spr2.frameSeq[value]][2], this.wolfHitBoxes[spr2.pose][spr2.frameSeq[value]][3]);
			}
			// Box edges in map pixels: posX plus the x offset gives the left, and adding the width
			// gives the right.
			left1 = spr1.posX + spr1.hitBox[0];
			top1 = spr1.posY + spr1.hitBox[1];
			right1 = left1 + spr1.hitBox[2];
			bottom1 = top1 + spr1.hitBox[3];
			left2 = spr2.posX + spr2.hitBox[0];
			top2 = spr2.posY + spr2.hitBox[1];
			right2 = left2 + spr2.hitBox[2];
			bottom2 = top2 + spr2.hitBox[3];
			// True when a corner of either box lies inside or on the edge of the other, so boxes
			// that only touch, e.g. left1 equal to right2, also count.
			if (left1 >= left2 && left1 <= right2 && top1 >= top2 && top1 <= bottom2) {
				intersects = true;
			} else if (left1 >= left2 && left1 <= right2 && bottom1 >= top2 && bottom1 <= bottom2) {
				intersects = true;
			} else if (right1 >= left2 && right1 <= right2 && top1 >= top2 && top1 <= bottom2) {
				intersects = true;
			} else if (right1 >= left2 && right1 <= right2 && bottom1 >= top2 && bottom1 <= bottom2) {
				intersects = true;
			} else if (left2 >= left1 && left2 <= right1 && top2 >= top1 && top2 <= bottom1) {
				intersects = true;
			} else if (left2 >= left1 && left2 <= right1 && bottom2 >= top1 && bottom2 <= bottom1) {
				intersects = true;
			} else if (right2 >= left1 && right2 <= right1 && top2 >= top1 && top2 <= bottom1) {
				intersects = true;
			} else if (right2 >= left1 && right2 <= right1 && bottom2 >= top1 && bottom2 <= bottom1) {
				intersects = true;
			}
		} catch (Exception e) {
			// An exception, such as a pose outside 0 to 7 indexing the tables or a null sprite, is
			// printed and the result stays false.
			e.printStackTrace();
		}
		return intersects;
	}

	/**
	 * Tests the position shifted back by one step on each axis against the line y = x / 2 + 192.
	 * For a hero at x 100 with height 40 and steps 6 and 3, the limit is 94 / 2 + 192 = 239, so y
	 * up to 202 is still inside.
	 */
	private boolean pastLowerLeftEdge(int x, int y) {
		boolean OK = true;
		if (y - this.stepY + this.height <= (x - this.stepX) / 2 + 192) {
			OK = false;
		}
		return OK;
	}

	/**
	 * Past when the shifted bottom edge is above the line y = -x / 2 + 247.
	 */
	private boolean pastUpperLeftEdge(int x, int y) {
		boolean OK = true;
		if (y - this.stepY + this.height >= -(x - this.stepX) / 2 + 247) {
			OK = false;
		}
		return OK;
	}

	/**
	 * Past when the shifted bottom edge is below y = -(x + width) / 2 + 608, using the frame's
	 * right side.
	 */
	private boolean pastLowerRightEdge(int x, int y) {
		boolean OK = true;
		if (y - this.stepY + this.height <= -((x - this.stepX) + this.width) / 2 + 608) {
			OK = false;
		}
		return OK;
	}

	/**
	 * Past when the shifted bottom edge is above y = (x + width) / 2 - 160, using the frame's
	 * right side.
	 */
	private boolean pastUpperRightEdge(int x, int y) {
		boolean OK = true;
		if (y - this.stepY + this.height >= ((x - this.stepX) + this.width) / 2 - 160) {
			OK = false;
		}
		return OK;
	}

	public final void setHitBox(int dx, int dy, int dw, int dh) {
		this.hitBox[0] = dx;
		this.hitBox[1] = dy;
		this.hitBox[2] = dw;
		this.hitBox[3] = dh;
	}

	/**
	 * Values out of range are not taken modulo 8: 8 and 9 both become 0, and any negative value
	 * becomes 7.
	 */
	void setPose(byte p) {
		this.pose = p;
		if (p > 7) {
			this.pose = 0;
		}
		if (p < 0) {
			this.pose = 7;
		}
	}

	void setSpeed(byte sx, byte sy) {
		this.stepX = sx;
		this.stepY = sy;
	}

	/**
	 * Only state 1 on the hero changes the frame list, and frameIndex is left as it is.
	 */
	void setAnimState(byte state) {
		this.animState = state;
		if (this.kind == 0) {
			switch (this.animState) {
			case 1:
				this.frameSeq = idleFrames;
				break;
			default:
				break;
			}
		}
	}

	void setKind(byte k) {
		this.kind = k;
	}

	void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

	/**
	 * Runs one tick. It first picks step sizes from the ground under the sprite, then either moves
	 * the hero and resolves every collision in the game, or advances an enemy's timer phase, and
	 * finally advances the animation frame.
	 */
	void update() {
		if (onSolidTile()) {
			switch (this.kind) {
				case 0: {
					if (this.fast) {
						this.stepX = 6;
						this.stepY = 3;
					} else {
						this.stepX = 4;
						this.stepY = 2;
					}
					// Each level group has its own flag, so the hint appears once per group the
					// first time the hero reaches its slow tiles.
					if (GameCanvas.level / 4 == 0) {
						if (this.roughHintA == -1) {
							this.roughHintA = 0;
							game.setState(GameCanvas.STATE_HINT);
						}
					} else if (GameCanvas.level / 4 == 1) {
						if (this.roughHintB == -1) {
							this.roughHintB = 0;
							game.setState(GameCanvas.STATE_HINT);
						}
					} else if (GameCanvas.level / 4 == 2 && this.roughHintC == -1) {
						this.roughHintC = 0;
						game.setState(GameCanvas.STATE_HINT);
					}
					break;
				}
				case 1: {
					this.stepX = 4;
					this.stepY = 2;
					break;
				}
				case 2: {
					this.stepX = 6;
					this.stepY = 3;
					break;
				}
				case 3: {
				 	this.stepX = 6;
					this.stepY = 3;
					break;
				 }
				case 4: {
					this.stepX = 4;
					this.stepY = 2;
					break;
				}
				case 5: {
					this.stepX = 4;
					this.stepY = 2;
					break;
				}
				default:
					break;
			}
		} else {
			switch (this.kind) {
				case 0: {
					if (this.fast) {
						this.stepX = 8;
						this.stepY = 4;
					} else {
						this.stepX = 6;
						this.stepY = 3;
					}
					break;
				}
				case 1: {
					this.stepX = 6;
					this.stepY = 3;
					break;
				}
				case 2: {
					this.stepX = 8;
					this.stepY = 4;
					break;
				}
				case 3: {
					this.stepX = 8;
					this.stepY = 4;
					break;
				}
				case 4: {
					this.stepX = 6;
					this.stepY = 3;
					break;
				}
				case 5: {
					this.stepX = 6;
					this.stepY = 3;
					break;
				}
				default:
					break;
			}
		}

		// A stun overrides both terrain speeds; when it runs out, the idle animation starts from
		// frame 0.
		if (this.kind == 0 && this.stunTimer > 0) {
			this.stepX = 4;
			this.stepY = 2;
			this.stunTimer --;
			if (this.stunTimer == 0) {
				this.frameSeq = idleFrames;
				this.frameIndex = 0;
			}
		}
		// Hero movement follows the same steering as move, except that a blocked diagonal pose
		// just stays still rather than calling updateDirection.
		switch (this.kind) {
			case 0: {
				switch (this.pose) {
					case 0: {
						if (!pastUpperLeftEdge(this.posX, this.posY) && !pastUpperRightEdge(this.posX, this.posY)) {
							this.posY -= this.stepY;
							break;
						} else if (!pastUpperRightEdge(this.posX, this.posY)) {
							this.posY -= this.stepY;
							this.posX += this.stepX;
							break;
						} else if (!pastUpperLeftEdge(this.posX, this.posY)) {
							this.posX -= this.stepX;
							this.posY -= this.stepY;
							break;
						} else {
							break;
						}
					}
					case 1: {
						if (!pastUpperRightEdge(this.posX, this.posY)) {
							this.posY -= this.stepY;
							this.posX += this.stepX;
							break;
						} else {
							break;
						}
					}
					case 2: {
						if (!pastUpperRightEdge(this.posX, this.posY) && !pastLowerRightEdge(this.posX, this.posY)) {
							this.posX += this.stepX;
							break;
						} else if (!pastUpperRightEdge(this.posX, this.posY)) {
							this.posY -= this.stepY;
							this.posX += this.stepX;
							break;
						} else if (!pastLowerRightEdge(this.posX, this.posY)) {
							this.posX += this.stepX;
							this.posY += this.stepY;
							break;
						} else {
							break;
						}
					}
					case 3: {
						if (!pastLowerRightEdge(this.posX, this.posY)) {
							this.posX += this.stepX;
							this.posY += this.stepY;
						}
						break;
					}
					case 4: {
						if (!pastLowerLeftEdge(this.posX, this.posY) && !pastLowerRightEdge(this.posX, this.posY)) {
							this.posY += this.stepY;
							break;
						} else if (!pastLowerRightEdge(this.posX, this.posY)) {
							this.posX += this.stepX;
							this.posY += this.stepY;
							break;
						} else if (!pastLowerLeftEdge(this.posX, this.posY)) {
							this.posX -= this.stepX;
							this.posY += this.stepY;
							break;
						} else {
							break;
						}
					}
					case 5: {
						if (!pastLowerLeftEdge(this.posX, this.posY)) {
							this.posX -= this.stepX;
							this.posY += this.stepY;
						}
						break;
					}
					case 6: {
						if (!pastUpperLeftEdge(this.posX, this.posY) && !pastLowerLeftEdge(this.posX, this.posY)) {
							this.posX -= this.stepX;
							break;
						} else if (!pastUpperLeftEdge(this.posX, this.posY)) {
							this.posX -= this.stepX;
							this.posY -= this.stepY;
							break;
						} else if (!pastLowerLeftEdge(this.posX, this.posY)) {
							this.posX -= this.stepX;
							this.posY += this.stepY;
							break;
						} else {
							break;
						}
					}
					case 7: {
						if (!pastUpperLeftEdge(this.posX, this.posY)) {
							this.posX -= this.stepX;
							this.posY -= this.stepY;
						}
						break;
					}
					default:
						break;
				}
				// Visits each unordered pair once: i runs to the second-to-last entry and j + i
				// covers every later index.
				for (int i = 0; i < game.enemyList.length - 1; i++) {
					for (int j = 1; j < game.enemyList.length - i; j++) {
						// Both must be active and out of the post-knockback window (timer at most
						// timerReset), so a recovered enemy cannot be pushed again for 5 ticks.
						if (collides(game.enemyList[i], game.enemyList[j + i]) &&
								game.enemyList[i].active && game.enemyList[j + i].active && game.enemyList[i].timer <= game.enemyList[i].timerReset && game.enemyList[j + i].timer <= game.enemyList[j + i].timerReset) {
							// Timer 60 starts the knockback phase; only the enemy at i is
							// deactivated, while both get the push frames.
							game.enemyList[i].timer = 60;
							game.enemyList[i].hitBy = game.enemyList[j + i].kind;
							game.enemyList[i].active = false;
							game.enemyList[i].frameSeq = pushFrames;
							game.enemyList[i].pose = (byte) (ResourceLoader.nextRandomInt() % 8);
							game.enemyList[j + i].timer = 60;
							game.enemyList[j + i].hitBy = game.enemyList[i].kind;
							game.enemyList[j + i].frameSeq = pushFrames;
							// The partner takes the opposite pose: 6 gives 2, 1 gives 5.
							game.enemyList[j + i].pose = game.enemyList[i].pose - 4 < 0 ? (byte) (game.enemyList[i].pose + 4) : (byte) (game.enemyList[i].pose - 4);
						}
					}
				}
				// In game mode 0, touching the critter stuns for 3 ticks instead of costing
				// health. A critter of kind 6 is ignored.
				if (GameCanvas.gameMode == 0 && (collides(game.critter, game.heroSprite) && game.critter.kind != 6)) {
					game.heroSprite.stunTimer = 3;
					game.heroSprite.hitBy = game.critter.kind;
					game.heroSprite.frameIndex = 0;
				}
				for (int i = 0; i < game.enemyList.length; i++) {
					// debugFlag turns off all enemy hits on the hero.
					if (!game.enemyList[i].active || !collides(game.enemyList[i], game.heroSprite) || GameCanvas.debugFlag) {
						continue;
					}
					game.heroSprite.hitBy = game.enemyList[i].kind;
					game.heroSprite.active = false;
					game.enemyList[i].active = false;
					// Hitting the hero while still holding the push frames reactivates every other
					// inactive enemy that is still knocked back, cutting its knockback short.
					if (game.enemyList[i].frameSeq == pushFrames) {
						for (int j = 0; j < game.enemyList.length; j++) {
							// Skips the hitter itself, enemies that are active, and enemies
							// already past the knockback phase.
							if (j == i || game.enemyList[j].active ||
							        game.enemyList[j].timer <= game.enemyList[j].timerReset + 5) {
								continue;
							}
							game.enemyList[j].active = true;
							game.enemyList[j].timer = game.enemyList[j].timerReset;
							switch (game.enemyList[j].kind) {
								case 1: {
			                    	game.enemyList[j].image = game.pirate1Image;
				                    game.enemyList[j].width = 39;
				                    game.enemyList[j].height = 40;
									game.enemyList[j].frameSeq = moveFrames;
			                        break;
			                    }
								case 2: {
									game.enemyList[j].image = game.pirate2Image;
									game.enemyList[j].width = 37;
									game.enemyList[j].height = 40;
									game.enemyList[j].frameSeq = moveFrames;
									break;
								}
								case 3: {
									game.enemyList[j].image = game.dogImage;
									game.enemyList[j].width = 46;
									game.enemyList[j].height = 38;
									game.enemyList[j].frameSeq = walkFrames;
									break;
								}
								case 4: {
									game.enemyList[j].image = game.wolfImage;
									game.enemyList[j].width = 58;
									game.enemyList[j].height = 58;
									game.enemyList[j].frameSeq = jumpFrames;
									break;
								}
			                    case 5: {
			                    	game.enemyList[j].image = game.crabImage;
				                    game.enemyList[j].width = 46;
				                    game.enemyList[j].height = 23;
									game.enemyList[j].frameSeq = runFrames;
			                        break;
			                   	}
								default:
									break;
							}
						}
					}
					// One health point is lost per enemy that hits in this tick.
					game.heroSprite.animState = 2;
					game.heroSprite.health--;
				}
				if (GameCanvas.gameMode == 1) {
					// 0 treasures also satisfies the modulo, so inactive items respawn every tick
					// until treasures changes.
					if (game.heroSprite.treasures % 5 == 0) {
						for(int i = 0; i < game.itemList.length; i++) {
							if (!game.itemList[i].active) {
								game.itemList[i].active = true;
								game.itemList[i].searching = true;
								game.itemList[i].findFreePosition();
							}
						}
					}
					// 10, 20, 30 and 40 treasures bring in enemyList[2] to [5], so the list needs at
					// least six entries in game mode 1.
					if (game.heroSprite.treasures == 10) {
						// These tests hold on every tick while the count stays at 10, but repeated
						// respawn calls keep the enemy in place as long as its position stays
						// valid.
						game.enemyList[2].respawn();
						game.enemyList[2].active = true;
					} else if (game.heroSprite.treasures == 20) {
						game.enemyList[3].respawn();
						game.enemyList[3].active = true;
					} else if (game.heroSprite.treasures == 30) {
						game.enemyList[4].respawn();
						game.enemyList[4].active = true;
					} else if (game.heroSprite.treasures == 40) {
						game.enemyList[5].respawn();
						game.enemyList[5].active = true;
					}
				}
				break;
			}
			case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8: {
				// Pirate 1 example: timerReset 6, so after a push the timer counts 60 down to 11
				// without moving, then takes steps at 11 down to 1, then re-aims at 0.
				if (this.timer > 0 && this.timer <= this.timerReset + 5) {
					move();
					this.timer --;
				} else if (this.timer > this.timerReset + 5) {
					this.timer --;
					// Reaching the end of knockback restores the kind's sheet, size and frames,
					// which render had replaced with the fight sheet.
					if (this.timer == this.timerReset + 5) {
						switch (this.kind) {
							case 1:
								this.image = game.pirate1Image;
								this.width = 39;
								this.height = 40;
								this.frameSeq = moveFrames;
								break;
							case 2:
								this.image = game.pirate2Image;
								this.width = 37;
								this.height = 40;
								this.frameSeq = moveFrames;
								break;
							case 3:
								this.image = game.dogImage;
								this.width = 46;
								this.height = 38;
								this.frameSeq = walkFrames;
							    break;
							case 4:
								this.image = game.wolfImage;
								this.width = 58;
								this.height = 58;
								this.frameSeq = jumpFrames;
								break;
							case 5:
								this.image = game.crabImage;
								this.width = 46;
								this.height = 23;
								this.frameSeq = runFrames;
								break;
							default:
								break;
						}
						if (!this.active) {
							this.active = true;
						}
					}
				} else if (this.timer == 0) {
					updateDirection();
					this.timer = this.timerReset;
				}
				break;
			}
			default:
				break;
		}
		// Runs for every kind, including an enemy in knockback, which cycles its push frames.
		advanceFrame(this.frameSeq);
	}
}
