/*
 * Places collectible and hazard items on a scrolling map and resolves the hero touching them.
 * setState gives an item its image, size and hit box, then findFreePosition draws random map
 * points until one lies inside the playfield edges, keeps clear of the items in game.itemList and
 * sits on tiles below the wall threshold. Each frame, update tests the item's bounds against the
 * hero's hitBox and applies a treasure, speed or hazard effect. All instances reach the canvas
 * through the static game field.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
	
 /**
  * Item type codes stored in state; setState and update have cases only for 0 to 8, so 9, 10 and
  * 11 match no case there.
  */
 public final static byte TYPE_NECKLACE = 0;
 public final static byte TYPE_DIAMOND = 1;
 public final static byte TYPE_RUBY = 2;
 public final static byte TYPE_BRACELET = 3;
 public final static byte TYPE_PACK = 4;
 public final static byte TYPE_SHOES = 5;
 public final static byte TYPE_CONCH = 6;
 public final static byte TYPE_STONE = 7;
 public final static byte TYPE_ROPE = 8;
 public final static byte TYPE_9 = 9;
 public final static byte TYPE_10 = 10;
 public final static byte TYPE_11 = 11;
	
  Image image;
  /** The size of the item image. */
  int width, height;
  /** Item type */
  byte state;

  /**
   * Map pixel coordinates of the item's top-left corner, not screen coordinates.
   */
  int posX;
  int posY;

  /**
   * Shared by every Sprite, so the canvas passed to the most recent constructor is the one all
   * items use.
   */
  static GameCanvas game;
  /**
   * Tile values at or above this count as walls in hitsWall, which overwrites it from the level
   * before each test.
   */
  private int blockThreshold = 100;

  /**
   * Hit box as {x offset, y offset, width, height} relative to posX and posY; collision tests add
   * these to a position rather than storing absolute edges.
   */
  public int[] bounds = new int[4];

  /**
   * Keeps findFreePosition's loop running; it stays false after placement, so a later
   * findFreePosition call without setState skips the loop and moves the item to (0, 0).
   */
  boolean searching = true;
  /**
   * Cleared when a treasure or the shoes are collected; paint and update ignore the item while
   * false, and hazards never clear it.
   */
  boolean active;
  int spare;

  public Sprite(GameCanvas canvas)
  {
    game = canvas;
  }

  /**
   * Every known type resets the sprite to the origin and marks it active and searching.
   * findFreePosition then places it. Only TYPE_CONCH gets a hit box smaller than its image.
   */
  public final void setState(byte newState)
  {
    switch (newState)
    {
      case TYPE_NECKLACE:
        state = newState;
        posX = 0;
        posY = 0;
        image = game.necklaceImage;
        width = image.getWidth();
        height = image.getHeight();
        searching = true;
        active = true;        
        setBounds(0, 0, width, height);
      break;
      
      case TYPE_DIAMOND:
        state = newState;
        posX = 0;
        posY = 0;
        image = game.diamondImage;
        width = image.getWidth();
        height = image.getHeight();
        searching = true;
        active = true;        
        setBounds(0, 0, width, height);
      break;
      
      case TYPE_RUBY:
        state = newState;
        posX = 0;
        posY = 0;
        image = game.rubyImage;
        width = image.getWidth();
        height = image.getHeight();
        searching = true;
        active = true;        
        setBounds(0, 0, width, height);
      break;
      
      case TYPE_BRACELET:
        state = newState;
        posX = 0;
        posY = 0;
        image = game.braceletImage;
        width = image.getWidth();
        height = image.getHeight();
        searching = true;
        active = true;        
        setBounds(0, 0, width, height);
      break;
      
      case TYPE_PACK:
        state = newState;
        posX = 0;
        posY = 0;
        image = game.packImage;
        width = image.getWidth();
        height = image.getHeight();
        searching = true;
        active = true;        
        setBounds(0, 0, width, height);
      break;
      
      case TYPE_SHOES:
        state = newState;
        posX = 0;
        posY = 0;
        image = game.shoesImage;
        width = image.getWidth();
        height = image.getHeight();
        searching = true;
        active = true;        
        setBounds(0, 0, width, height);
      break;
      
      case TYPE_CONCH:
        state = newState;
        posX = 0;
        posY = 0;
        image = game.conchImage;
        width = image.getWidth();
        height = image.getHeight();
        searching = true;
        active = true;        
        // The conch hit box starts 4 px below the image top and is 13 px tall, so contact and
        // spacing use that band, not the full image.
        setBounds(0, 4, width, 13);
      break;
      
      case TYPE_STONE:
        state = newState;
        posX = 0;
        posY = 0;
        image = game.stoneImage;
        width = image.getWidth();
        height = image.getHeight();
        searching = true;
        active = true;        
        setBounds(0, 0, width, height);
      break;
      
      case TYPE_ROPE:
        state = newState;
        posX = 0;
        posY = 0;
        image = game.ropeImage;
        width = image.getWidth();
        height = image.getHeight();
        searching = true;
        active = true;        
        setBounds(0, 0, width, height);
      break;
    }
    // Runs for any value passed in; only a matched case sets searching to true, which
    // findFreePosition needs in order to search at all.
    findFreePosition();
  }
  
  void paint(Graphics g)
  {
    if (active)
    {
      // Converts map to screen coordinates: an item at posX 300 with cameraX 120 is drawn at x
      // 180.
      game.drawRegion(g, image, posX - game.tileMap.cameraX, posY - game.tileMap.cameraY, 0, 0, width, height, 0, 0);
    }
  }

  /**
   * Tests this sprite placed at (x, y) against every listed item. Both boxes are widened by 9 px
   * on each side and 5 px at top and bottom, so placed items stay at least that far apart; a
   * TYPE_CONCH box keeps its hit box and placing one widens neither. Normal bounds are restored
   * before each return.
   */
  boolean collidesWithSprites(int x, int y)
  {
    for (int i = 0; i < game.itemList.length; i++)
    {
      try
      {
        if (state != Sprite.TYPE_CONCH)
          setBounds(-9, -5, width + 18, height + 10);
        if (state != Sprite.TYPE_CONCH && game.itemList[i].state != Sprite.TYPE_CONCH)
          game.itemList[i].setBounds(-9, -5, game.itemList[i].width + 18, game.itemList[i].height + 10);

        // Worked case: two 20 px wide items widened to 38 px boxes still overlap while the gap
        // between their images is 18 px or less, because touching edges count as overlap. The !=
        // this test skips the item's own entry.
        if (overlapsSprite(game.itemList[i], x, y) == true && game.itemList[i] != this && game.itemList[i] != null)
        {
          if (state != Sprite.TYPE_CONCH)
            setBounds(0, 0, width, height);
          if (game.itemList[i].state != Sprite.TYPE_CONCH)
            game.itemList[i].setBounds(0, 0, game.itemList[i].width, game.itemList[i].height);
          return true;
        }
        if (state != Sprite.TYPE_CONCH)
          setBounds(0, 0, width, height);
        if (game.itemList[i].state != Sprite.TYPE_CONCH)
          game.itemList[i].setBounds(0, 0, game.itemList[i].width, game.itemList[i].height);

      }
      catch (Exception ex)
      {
        // A null entry throws at the state read above, before the other item is widened, so only
        // this item's bounds need restoring and the scan continues.
        if (state != Sprite.TYPE_CONCH)
          setBounds(0, 0, width, height);
      }
    }
    return false;
  }

  /**
   * Reports whether the four image corners at (x, y) touch a wall tile. Tile indexes are pixel/16,
   * and the right and bottom corners use x + width and y + height, one pixel past the image: a 20
   * px item at x 100 checks columns 6 and 7.
   */
  private boolean hitsWall(int x, int y)
  {
    // In gameMode 1 tiles never block placement, so only the playfield edges and item spacing
    // apply.
    if (game.gameMode == 1)
      return false;

    // Levels 0-3 use 30, 4-7 use 24 and 8-11 use 37; from level 12 on no branch matches and the
    // value from the last call, or the initial 100, stays.
    if (game.level / 4 == 0)
      blockThreshold = 30;
    if (game.level / 4 == 1)
      blockThreshold = 24;
    if (game.level / 4 == 2)
      blockThreshold = 37;

    // free only if the tiles under all four corners are below the threshold
    if (game.tileMap.getTileAt(x / 16, y / 16) < blockThreshold && game.tileMap.getTileAt((x + width) / 16, y / 16) < blockThreshold &&
    game.tileMap.getTileAt(x / 16, (y + height) / 16) < blockThreshold &&
    game.tileMap.getTileAt((x + width) / 16, (y + height) / 16) < blockThreshold)
    {
      return false;
    }

    return true;
  }

  /**
   * Draws random points until one passes all three tests, with no cap on attempts; the && chain
   * stops at the first failure, so collidesWithSprites and hitsWall run only for points inside the
   * playfield edges.
   */
  public void findFreePosition()
  {
    int x = 0;
    int y = 0;
    while (searching == true)
    {
            // The remainder keeps a non-negative draw below the map's pixel width and height; each
            // point is the item's top-left corner.
            x = (ResourceLoader.nextRandomInt() % game.tileMap.mapPixelWidth);
            y = (ResourceLoader.nextRandomInt() % game.tileMap.mapPixelHeight);            
      if (!isBlocked(x, y) && !collidesWithSprites(x, y) && !hitsWall(x, y))
      {
        searching = false;
      }
    }
    setPosition(x, y);
  }

  /**
   * Tests this item's bounds at its current position against the hero's hitBox, which uses the
   * same {x, y, w, h} layout. It reports contact when a corner of either box lies inside or on the
   * edge of the other.
   */
  boolean overlapsPlayer(Sprite2 s)
  {
    int mLeft = posX + bounds[0];
    int mTop = posY + bounds[1];
    int mRight = mLeft + bounds[2];
    int mBottom = mTop + bounds[3];

    int oLeft = s.posX + s.hitBox[0];
    int oTop = s.posY + s.hitBox[1];
    int oRight = oLeft + s.hitBox[2];
    int oBottom = oTop + s.hitBox[3];

    if (mLeft >= oLeft && mLeft <= oRight && mTop >= oTop && mTop <= oBottom)
      return true;
    if (mLeft >= oLeft && mLeft <= oRight && mBottom >= oTop && mBottom <= oBottom)
      return true;
    if (mRight >= oLeft && mRight <= oRight && mTop >= oTop && mTop <= oBottom)
      return true;
    if (mRight >= oLeft && mRight <= oRight && mBottom >= oTop && mBottom <= oBottom)
      return true;

    if (oLeft >= mLeft && oLeft <= mRight && oTop >= mTop && oTop <= mBottom)
      return true;
    if (oLeft >= mLeft && oLeft <= mRight && oBottom >= mTop && oBottom <= mBottom)
      return true;
    if (oRight >= mLeft && oRight <= mRight && oTop >= mTop && oTop <= mBottom)
      return true;
    if (oRight >= mLeft && oRight <= mRight && oBottom >= mTop && oBottom <= mBottom)
      return true;

    return false;
  }
   
  

  /**
   * Same corner test as overlapsPlayer, but places this item at (otherX, otherY) instead of its
   * stored position, so a candidate spot can be tried before setPosition.
   */
  boolean overlapsSprite(Sprite s, int otherX, int otherY)
  {
    int mLeft = otherX + bounds[0];
    int mTop = otherY + bounds[1];
    int mRight = mLeft + bounds[2];
    int mBottom = mTop + bounds[3];

    int oLeft = s.posX + s.bounds[0];
    int oTop = s.posY + s.bounds[1];
    int oRight = oLeft + s.bounds[2];
    int oBottom = oTop + s.bounds[3];

    if (mLeft >= oLeft && mLeft <= oRight && mTop >= oTop && mTop <= oBottom)
      return true;
    if (mLeft >= oLeft && mLeft <= oRight && mBottom >= oTop && mBottom <= oBottom)
      return true;
    if (mRight >= oLeft && mRight <= oRight && mTop >= oTop && mTop <= oBottom)
      return true;
    if (mRight >= oLeft && mRight <= oRight && mBottom >= oTop && mBottom <= oBottom)
      return true;

    if (oLeft >= mLeft && oLeft <= mRight && oTop >= mTop && oTop <= mBottom)
      return true;
    if (oLeft >= mLeft && oLeft <= mRight && oBottom >= mTop && oBottom <= mBottom)
      return true;
    if (oRight >= mLeft && oRight <= mRight && oTop >= mTop && oTop <= mBottom)
      return true;
    if (oRight >= mLeft && oRight <= mRight && oBottom >= mTop && oBottom <= mBottom)
      return true;

    return false;
  }

  /**
   * Tests four points against the playfield edges: the top-left corner, the points half the image
   * width right and half its height down, and the point offset by both. A 20x16 image at (100,
   * 200) checks (100, 200), (110, 200), (100, 208) and (110, 208).
   */
  boolean isBlocked(int x, int y)
  {
    // Uses the image size, not bounds, so the conch's smaller hit box does not change this test.
    int xplus = image.getWidth() / 2;
    int yplus = image.getHeight() / 2;

    if (pastUpperLeftEdge(x, y) == true || pastLowerLeftEdge(x, y) == true ||
            pastUpperRightEdge(x, y) == true || pastLowerRightEdge(x, y) == true ||
            pastUpperLeftEdge(x + xplus, y) == true || pastLowerLeftEdge(x + xplus, y) == true ||
            pastUpperRightEdge(x + xplus, y) == true || pastLowerRightEdge(x + xplus, y) == true ||
            pastUpperLeftEdge(x, y + yplus) == true || pastLowerLeftEdge(x, y + yplus) == true ||
            pastUpperRightEdge(x, y + yplus) == true || pastLowerRightEdge(x, y + yplus) == true ||
            pastUpperLeftEdge(x + xplus, y + yplus) == true || pastLowerLeftEdge(x + xplus, y + yplus) == true ||
            pastUpperRightEdge(x + xplus, y + yplus) == true || pastLowerRightEdge(x + xplus, y + yplus) == true)
      return true;

    return false;
  }

  /**
   * Blocks points below the line y = x/2 + 176; at x 100 the limit is 226, so y 230 is blocked and
   * y 226 is not.
   */
  private boolean pastLowerLeftEdge(int x, int y)
  {
    int keepAboveLimit = (x) / 2 + 192 - 16;
    if (y <= keepAboveLimit)
      return false;
    else
      return true;
  }

  /**
   * Blocks points above y = 247 - x/2; at x 100, y must be at least 197.
   */
  private boolean pastUpperLeftEdge(int x, int y)
  {
    int keepBelowLimit = 247;

    if (y >= -(x) / 2 + keepBelowLimit)
      return false;
    else
      return true;
  }

  /**
   * Blocks points below y = 592 - x/2; at x 400, y may be at most 392.
   */
  private boolean pastLowerRightEdge(int x, int y)
  {
    int keepLeftLimit = 608 - 16;

    if (y <= -(x) / 2 + keepLeftLimit)
      return false;
    else
      return true;
  }

  /**
   * Blocks points above y = x/2 - 160; at x 400, y must be at least 40. The four lines, two
   * sloping 1/2 and two -1/2, enclose a parallelogram that placement must stay inside.
   */
  private boolean pastUpperRightEdge(int x, int y)
  {
    if (y >= (x) / 2 - (640 / 4))
      return false;
    else
      return true;
  }

  /**
   * Overwrites the hit box in place; collidesWithSprites uses it to widen and later restore boxes,
   * so callers that widen must put normal bounds back themselves.
   */
  public final void setBounds(int x, int y, int w, int h)
  {
    bounds[0] = x;
    bounds[1] = y;
    bounds[2] = w;
    bounds[3] = h;
  }

  /**
   * Changes the type without touching image, size, bounds or position, so those keep the previous
   * type's values.
   */
  void setStateOnly(byte newState)
  {
    this.state = newState;
  }

  void setPosition(int x, int y)
  {
    this.posX = x;
    this.posY = y;
  }

  /**
   * Runs the item's effect when its bounds touch the hero. The overlap is computed even for
   * inactive items, but the && drops them before any effect.
   */
  void update()
  {

    if (overlapsPlayer(game.heroSprite) == true && active == true)
    {
    	         
      switch (state)
      {
        // Treasure types 0-4 each add one to treasures and to every itemGrid row whose first column
        // matches the type, then disappear.
        case TYPE_NECKLACE:
          game.heroSprite.treasures++;
          // A playback exception is only printed, so the pickup still counts.
          if (ResourceLoader.soundOn == true)
          	try {
          	 game.soundManager.playMenuMusic();
          	} catch (Exception e) {
          	 e.printStackTrace();	
          	}
          	
          for (int n = 0; n < game.itemGrid.length; n++)
          {
            if (state == game.itemGrid[n][0])
            {
              game.itemGrid[n][1]++;
            }
          }
          active = false;
        break;
        
        case TYPE_DIAMOND:
          game.heroSprite.treasures++;
          if (ResourceLoader.soundOn == true)
          	try {
          	 game.soundManager.playMenuMusic();
          	} catch (Exception e) {
          	 e.printStackTrace();	
          	}
          for (int n = 0; n < game.itemGrid.length; n++)
          {
            if (state == game.itemGrid[n][0])
            {
              game.itemGrid[n][1]++;
            }
          }
          active = false;
        break;
        
        case TYPE_RUBY:
          game.heroSprite.treasures++ ;
          if (ResourceLoader.soundOn == true)
          	try {
          	 game.soundManager.playMenuMusic();
          	} catch (Exception e) {
          	 e.printStackTrace();	
          	}
          for (int n = 0; n < game.itemGrid.length; n++)
          {
            if (state == game.itemGrid[n][0])
            {
              game.itemGrid[n][1]++;
            }
          }
          active = false;
        break;
        
        case TYPE_BRACELET:
          game.heroSprite.treasures++ ;
          if (ResourceLoader.soundOn == true)
          	try {
          	 game.soundManager.playMenuMusic();
          	} catch (Exception e) {
          	 e.printStackTrace();	
          	}
          for (int n = 0; n < game.itemGrid.length; n++)
          {
            if (state == game.itemGrid[n][0])
            {
              game.itemGrid[n][1]++;
            }
          }
          active = false;
        break;
        
        case TYPE_PACK:
          game.heroSprite.treasures++ ;
          if (ResourceLoader.soundOn == true)
          	try {
          	 game.soundManager.playMenuMusic();
          	} catch (Exception e) {
          	 e.printStackTrace();	
          	}
          for (int n = 0; n < game.itemGrid.length; n++)
          {
            if (state == game.itemGrid[n][0])
            {
              game.itemGrid[n][1]++;
            }
          }
          active = false;
        break;
        
        case TYPE_SHOES:
          // The speed item disappears. shoesHint at -1 marks the first pickup, and setting it to 0
          // keeps the hint from being shown again while it stays 0.
          game.heroSprite.fast = true;
          active = false;
          if ( game.heroSprite.shoesHint == - 1 )
           {
            game.heroSprite.shoesHint = 0;
            game.setState(GameCanvas.STATE_HINT);
           }
         
        break;
        
        case TYPE_CONCH:
         // The hurt sequence starts only if the hero is not already in it, so staying on a hazard
         // does not restart the stun every frame; the hazard stays active and hits again whenever
         // the hero is out of hurtFrames.
         if( game.heroSprite.frameSeq !=  Sprite2.hurtFrames )
          {
           game.heroSprite.frameSeq = game.heroSprite.hurtFrames;
	   game.heroSprite.stunTimer = 3;
	   game.heroSprite.frameIndex = 0;
	   game.heroSprite.hitBy = - 1;
	  }
         // conchHint, stoneHint and ropeHint at -1 mark the first hit by each hazard. Setting them
         // to 0 keeps the hint from being shown again on later hits.
         if ( game.heroSprite.conchHint == - 1 )
          {
           game.heroSprite.conchHint = 0;
           game.setState(GameCanvas.STATE_HINT);
          }
         
        break;
        
        case TYPE_STONE:
           if( game.heroSprite.frameSeq !=  Sprite2.hurtFrames )
           {
             game.heroSprite.frameSeq = game.heroSprite.hurtFrames;
	     game.heroSprite.stunTimer = 3;
	     game.heroSprite.frameIndex = 0;
	     game.heroSprite.hitBy = - 1;
	   }
         if ( game.heroSprite.stoneHint == - 1 )
          {
           game.heroSprite.stoneHint = 0;
           game.setState(GameCanvas.STATE_HINT);
          }
         
        break;
        
        case TYPE_ROPE:
         if( game.heroSprite.frameSeq !=  Sprite2.hurtFrames )
          {
            game.heroSprite.frameSeq = game.heroSprite.hurtFrames;
	   game.heroSprite.stunTimer = 3;
	   game.heroSprite.frameIndex = 0;
	   game.heroSprite.hitBy = - 1;
	  }
         if ( game.heroSprite.ropeHint == - 1 )
          {
           game.heroSprite.ropeHint = 0;
           game.setState(GameCanvas.STATE_HINT);
          }
         
        break;
      }
      // Only exactly 10 treasures end the run, and only in gameMode 0, by disabling the hero and
      // setting animState 11.
      if (game.gameMode == 0 && game.heroSprite.treasures == 10)
      {
       // Because this check follows every contact, the tenth treasure ends the run in the same
       // call that collects it.
       game.heroSprite.active = false;
       game.heroSprite.animState = 11;
      }
      
    }
  }
}
