/*
 * Draws the hero's two special animations, chosen by heroSprite.animState: state 11 steps through
 * a table of 45x40 frames from the win image and adds a shadow and an optional banner, and state 2
 * shows a 56x56 death frame picked by hitBy. Screen positions are the hero's map coordinates minus
 * TileMapRenderer's static camera offsets. Each call advances the frame state, so it is meant to
 * run once per rendered frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimationDrawer {
  boolean useAltFrame = false;
  
  static GameCanvas game;
  
  /**
   * Each row is a source x in the win image and the value passed as drawRegion's last argument.
   * Four rows copy game.flipHorizontal, so the game passed to the constructor must already hold
   * it.
   */
  int[][] frameOffsets;
  
  byte frameIndex = 0;
  
  public AnimationDrawer(GameCanvas game) {
    AnimationDrawer.game = game;
    this.frameOffsets = new int[][] { { 0, 0 }, { 45, 0 }, { 0, 0 }, { 45, 0 }, { 90, 0 }, { 270, 0 }, { 225, 0 }, { 270, 0 }, { 225, 0 }, { 270, 0 }, { 
          225, 0 }, { 315, 0 }, { 45, AnimationDrawer.game.flipHorizontal }, { 0, AnimationDrawer.game.flipHorizontal }, { 45, AnimationDrawer.game.flipHorizontal }, { 0, AnimationDrawer.game.flipHorizontal }, { 
          225, 0 }, { 270, 0 }, { 225, 0 }, { 270, 0 }, { 
          225, 0 }, { 270, 0 } };
  }
  
  void draw(Graphics graphics) {
    if (game.heroSprite.animState == 11) {
      // The 45-pixel frame is centred on the sprite: for a 16-pixel-wide hero it starts (45 - 16)
      // / 2 = 14 px left of posX.
      game.drawRegion(graphics, game.winImage, game.heroSprite.posX - (45 - game.heroSprite.width) / 2 - TileMapRenderer.cameraX, game.heroSprite.posY - (40 - game.heroSprite.height) / 2 - TileMapRenderer.cameraY, this.frameOffsets[this.frameIndex][0], 0, 45, 40, 0, this.frameOffsets[this.frameIndex][1]);
      graphics.drawImage(game.shadowImage, game.heroSprite.posX + (game.heroSprite.width - game.shadowImage.getWidth()) / 2 - TileMapRenderer.cameraX, -3 + game.heroSprite.posY + game.heroSprite.height - TileMapRenderer.cameraY, 0);
      // Moves one table row per call and wraps to 0 after the 22nd row.
      this.frameIndex = (byte)(this.frameIndex + 1);
      if (this.frameIndex >= this.frameOffsets.length)
        this.frameIndex = 0; 
      if (game.win2Image != null)
        graphics.drawImage(game.win2Image, (game.screenWidth - game.win2Image.getWidth()) / 2, game.heroSprite.posY - game.win2Image.getHeight() - TileMapRenderer.cameraY, 0); 
    } else if (game.heroSprite.animState == 2) {
      int drawX = game.heroSprite.posX - (56 - game.heroSprite.width) / 2 - TileMapRenderer.cameraX;
      int drawY = game.heroSprite.posY - (56 - game.heroSprite.height) / 2 - TileMapRenderer.cameraY;
      Image spriteSheet = game.deadImage;
      // Death frames alternate between two 56 px columns on each call. hitBy 1-5 picks a row in
      // 56 px steps, and any other value uses row 0.
      int frameX = useAltFrame ? 56 : 0;
      int frameY = 0;
      switch (game.heroSprite.hitBy) {
        case 1:
          frameY = 0;
          break;
        case 2:
          frameY = 56;
          break;
        case 3:
          frameY = 112;
          drawY = game.heroSprite.posY - (56 - game.heroSprite.height) / 2 - TileMapRenderer.cameraY + 10;
          break;
        case 4:
          frameY = 168;
          break;
        case 5:
          frameY = 224;
          break;
      } 
      game.drawRegion(graphics, spriteSheet, drawX, drawY, frameX, frameY, 56, 56, 0, 0);
      useAltFrame = !useAltFrame;
      // Leaves the graphics colour red for whatever draws next.
      graphics.setColor(255, 0, 0);
    } 
  }
}
