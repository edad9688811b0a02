/*
 * Holds the current level's tile grid and draws it. loadLevel reads the map resource and picks the
 * tile sheet, and setCameraCenter puts the view's top-left in the static cameraX and cameraY,
 * which other drawing code also subtracts; render then draws the grid. render keeps two off-screen
 * buffers one tile larger than the 176x224 view; when the camera crosses a tile boundary it copies
 * the other buffer shifted by whole tiles and draws only the newly exposed rows or columns.
 * renderRegions draws extra tile layers straight to the target, and the lookup and setter methods
 * read and change the grid.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMapRenderer {
  /**
   * Past camera positions averaged in setCameraCenter; it holds one entry.
   */
  private int[][] scrollHistory;
  
  int mapCols;
  
  /**
   * Each row is {first column, first row, width, height} in tiles.
   */
  public int[][] regions;
  
  /**
   * layers[r] holds region r's tiles indexed [column][row], relative to the region's corner.
   */
  public short[][][] layers;
  
  public Image tileImage;
  
  public Image tileSheet;
  
  public byte[] scratch;
  
  public Image cachedImage;
  
  public byte[] scratchBytes;
  
  private GameCanvas game;
  
  /**
   * Indexed [row][column], filled row by row in loadMap.
   */
  public short[][] tiles;
  
  /**
   * Tile coordinates of the buffer's top-left cell; -1 until the first render.
   */
  private int lastTileX;
  
  private int visibleEndX;
  
  private int lastTileY;
  
  /**
   * Exclusive end row of the tiles the buffer holds, used while new columns are filled.
   */
  private int visibleEndY;
  
  /**
   * When set, the next render redraws every visible tile into both buffers; loadLevel sets it.
   */
  boolean fullRedraw;
  
  int mapRows;
  
  private Graphics[] bufferGraphics;
  
  private Graphics tileGraphics;
  
  /**
   * 16x16 image each tile is copied into before being drawn with its transform.
   */
  private Image tileBuffer;
  
  static final byte TILE_SIZE = 16;
  
  static final byte TILE_PIXELS = 16;
  
  private int tileTransform;
  
  static int mapPixelHeight;
  
  /**
   * Top-left of the view in map pixels, static so other drawing code can subtract it.
   */
  static int cameraX;
  
  static int viewWidth;
  
  static int mapPixelWidth;
  
  static int cameraY;
  
  static int viewHeight;
  
  /**
   * Two 192x240 images; activeBuffer holds the current picture and the other one is the copy
   * source on the next scroll.
   */
  private Image[] buffers;
  
  private int activeBuffer;
  
  private int bufferWidth;
  
  private int bufferHeight;
  
  public TileMapRenderer(GameCanvas game) {
    this.scratch = null;
    this.scratchBytes = null;
    this.buffers = new Image[2];
    this.activeBuffer = 0;
    this.bufferGraphics = new Graphics[2];
    this.fullRedraw = true;
    this.bufferWidth = 0;
    this.bufferHeight = 0;
    this.lastTileX = -1;
    this.lastTileY = -1;
    this.visibleEndX = -1;
    this.visibleEndY = -1;
    this.scrollHistory = new int[1][2];
    this.tileTransform = 0;
    this.tileBuffer = Image.createImage(16, 16);
    this.tileGraphics = this.tileBuffer.getGraphics();
    this.game = game;
    // The buffers are the 176x224 view plus one tile each way: render's range spans at most 12
    // columns (cameraX 8 gives columns 0 to 11) and 15 rows.
    this.bufferWidth = 192;
    this.bufferHeight = 240;
    int i;
    for (i = 0; i < 2; i++)
      this.buffers[i] = Image.createImage(this.bufferWidth, this.bufferHeight); 
    for (i = 0; i < 2; i++)
      this.bufferGraphics[i] = this.buffers[i].getGraphics(); 
    viewWidth = 176;
    viewHeight = 224;
  }
  
  public void setCameraCenter(int x, int y) {
    int i = this.scrollHistory.length - 1;
    // Centres the view on x and clamps it to the map; e.g. x 300 on a 640-pixel-wide map gives 300
    // - 88 = 212.
    cameraX = x - viewWidth / 2;
    if (cameraX < 0)
      cameraX = 0; 
    if (cameraX + viewWidth > mapPixelWidth)
      cameraX = mapPixelWidth - viewWidth - 1; 
    cameraY = y - viewHeight / 2;
    if (cameraY < 0)
      cameraY = 0; 
    if (cameraY + viewHeight > mapPixelHeight)
      cameraY = mapPixelHeight - viewHeight - 1; 
    for (int n = 0; n < i; n++) {
      this.scrollHistory[n][0] = this.scrollHistory[n + 1][0];
      this.scrollHistory[n][1] = this.scrollHistory[n + 1][1];
    } 
    this.scrollHistory[i][0] = cameraX;
    this.scrollHistory[i][1] = cameraY;
    int sumX = 0;
    int sumY = 0;
    for (int n = 0; n <= i; n++) {
      sumX += this.scrollHistory[n][0];
      sumY += this.scrollHistory[n][1];
    } 
    // With a one-entry history the mean equals the clamped position, so the blend below returns it
    // unchanged.
    int avgX = sumX / (i + 1);
    int avgY = sumY / (i + 1);
    cameraX = (avgX + cameraX) / 2;
    cameraY = (avgY + cameraY) / 2;
  }
  
  private boolean isBlocked(int row, int col) {
    // Indices at or past the map end count as blocked. High byte 23 is passable before level 8,
    // bytes 19-22 are passable from level 8 on, and every other value is blocked.
    return (row >= this.mapRows || col >= this.mapCols) ? true : (((this.tiles[row][col] >>> 8 & 0xFF) == 23 && GameCanvas.level < 8) ? false : (((this.tiles[row][col] >>> 8 & 0xFF) > 18 && (this.tiles[row][col] >>> 8 & 0xFF) < 23 && GameCanvas.level >= 8) ? false : true));
  }
  
  /**
   * Every tile type counts as walkable; the argument is not read.
   */
  public boolean isWalkable(short tileType) {
    return true;
  }
  
  public void render(Graphics g) {
    int startX = cameraX / 16;
    int startY = cameraY / 16;
    // The range includes one extra tile so the partly visible tiles at the right and bottom edges
    // are drawn.
    int endX = (cameraX + viewWidth) / 16 + 1;
    if (endX > this.mapCols)
      endX = this.mapCols; 
    int endY = (cameraY + viewHeight) / 16 + 1;
    if (endY > this.mapRows)
      endY = this.mapRows; 
    int dx;
    // The -1 sentinels take the current range on the first call, so the scroll tests below have a
    // baseline.
    if (this.visibleEndY == -1)
      this.visibleEndY = endY; 
    if (this.lastTileY == -1)
      this.lastTileY = startY; 
    if (this.lastTileX == -1)
      this.lastTileX = startX; 
    if (this.fullRedraw) {
      this.fullRedraw = false;
      this.visibleEndY = endY;
      this.lastTileY = startY;
      this.lastTileX = startX;
      int dy;
      for (dx = startX; dx < endX; dx++) {
        for (dy = startY; dy < endY; dy++) {
          short tile = this.tiles[dy][dx];
          // Both buffers get the same picture so either can be the copy source on the first
          // scroll.
          drawTile(this.bufferGraphics[0], (dx - startX) * 16, (dy - startY) * 16, 16, 16, tile, this.bufferWidth, this.bufferHeight);
          drawTile(this.bufferGraphics[1], (dx - startX) * 16, (dy - startY) * 16, 16, 16, tile, this.bufferWidth, this.bufferHeight);
        } 
      } 
    } else {
      int dy;
      if (startX != this.lastTileX) {
        int xOffset = Math.abs(startX - this.lastTileX);
        // Swaps buffers and copies the previous one shifted by whole tiles. Only the exposed
        // columns are drawn afterwards.
        this.activeBuffer = (this.activeBuffer == 0) ? 1 : 0;
        int y;
        if (startX > this.lastTileX) {
          this.bufferGraphics[this.activeBuffer].drawImage(this.buffers[1 - this.activeBuffer], -16 * xOffset, 0, Graphics.TOP | Graphics.LEFT);
          // New columns are filled over the rows the buffer still holds (lastTileY to
          // visibleEndY), since the vertical step below runs afterwards and moves them with the
          // rest.
          for (dx = endX - xOffset; dx < endX; dx++) {
            for (y = this.lastTileY; y < this.visibleEndY; y++) {
              short tile = this.tiles[y][dx];
              drawTile(this.bufferGraphics[this.activeBuffer], (dx - startX) * 16, (y - this.lastTileY) * 16, 16, 16, tile, this.bufferWidth, this.bufferHeight);
            } 
          } 
        } else if (startX < this.lastTileX) {
          this.bufferGraphics[this.activeBuffer].drawImage(this.buffers[1 - this.activeBuffer], 16 * xOffset, 0, Graphics.TOP | Graphics.LEFT);
          for (dx = startX; dx < startX + xOffset; dx++) {
            for (y = this.lastTileY; y < this.visibleEndY; y++) {
              short tile = this.tiles[y][dx];
              drawTile(this.bufferGraphics[this.activeBuffer], (dx - startX) * 16, (y - this.lastTileY) * 16, 16, 16, tile, this.bufferWidth, this.bufferHeight);
            } 
          } 
        } 
        this.lastTileX = startX;
        this.visibleEndX = endX;
      } 
      if (startY != this.lastTileY) {
        dy = Math.abs(startY - this.lastTileY);
        // A second swap, so on a diagonal move the vertical copy starts from the horizontal step's
        // result.
        this.activeBuffer = (this.activeBuffer == 0) ? 1 : 0;
        int i;
        if (startY > this.lastTileY) {
          this.bufferGraphics[this.activeBuffer].drawImage(this.buffers[1 - this.activeBuffer], 0, -16 * dy, Graphics.TOP | Graphics.LEFT);
          for (i = endY - dy; i < endY; i++) {
            for (dx = startX; dx < endX; dx++) {
              short tile = this.tiles[i][dx];
              drawTile(this.bufferGraphics[this.activeBuffer], (dx - startX) * 16, (i - startY) * 16, 16, 16, tile, this.bufferWidth, this.bufferHeight);
            } 
          } 
        } else if (startY < this.lastTileY) {
          this.bufferGraphics[this.activeBuffer].drawImage(this.buffers[1 - this.activeBuffer], 0, 16 * dy, Graphics.TOP | Graphics.LEFT);
          for (i = startY; i < startY + dy; i++) {
            for (dx = startX; dx < endX; dx++) {
              short tile = this.tiles[i][dx];
              drawTile(this.bufferGraphics[this.activeBuffer], (dx - startX) * 16, (i - startY) * 16, 16, 16, tile, this.bufferWidth, this.bufferHeight);
            } 
          } 
        } 
        this.lastTileY = startY;
        this.visibleEndY = endY;
      } 
    } 
    // Places the buffer so its top-left tile lands at its map position; e.g. cameraX 40 gives
    // startX 2 and an x of 32 - 40 = -8.
    g.drawImage(this.buffers[this.activeBuffer], this.lastTileX * 16 - cameraX, this.lastTileY * 16 - cameraY, Graphics.TOP | Graphics.LEFT);
  }
  
  public void renderRegions(Graphics g) {
    // Each region is cut to the overlap of its rectangle and the visible tile range, so a region
    // outside the view draws nothing.
    for (int r = 0; r < this.regions.length; r++) {
      int startX = cameraX / 16;
      if (startX < this.regions[r][0])
        startX = this.regions[r][0]; 
      int startY = cameraY / 16;
      if (startY < this.regions[r][1])
        startY = this.regions[r][1]; 
      int endX = (cameraX + viewWidth) / 16 + 1;
      if (endX > this.regions[r][0] + this.regions[r][2])
        endX = this.regions[r][0] + this.regions[r][2]; 
      int endY = (cameraY + viewHeight) / 16 + 1;
      if (endY > this.regions[r][1] + this.regions[r][3])
        endY = this.regions[r][1] + this.regions[r][3]; 
      for (int x = startX; x < endX; x++) {
        for (int y = startY; y < endY; y++) {
          short tile = this.layers[r][x - this.regions[r][0]][y - this.regions[r][1]];
          // For a nonnegative cameraX this x equals x * 16 - cameraX, the same screen position
          // render gives the main grid.
          drawTile(g, (x - cameraX / 16) * 16 - cameraX % 16, (y - cameraY / 16) * 16 - cameraY % 16, 16, 16, tile, viewWidth, viewHeight);
        } 
      } 
    } 
  }
  
  private void drawTile(Graphics g, int x, int y, int width, int height, int tile, int viewportWidth, int viewportHeight) {
    // Tile 0 draws a black square.
    if (tile == 0) {
      this.tileGraphics.setColor(0);
      this.tileGraphics.fillRect(0, 0, 16, 16);
      this.game.drawRegion(g, this.tileBuffer, x, y, 0, 0, 16, 16, Graphics.TOP | Graphics.LEFT, this.tileTransform);
      g.setClip(0, 0, viewportWidth, viewportHeight);
      return;
    } 
    // high byte holds the tile index plus one, bits 4-7 select the transform
    this.tileTransform = (tile & 0xFF) >>> 4;
    int tileIndex = (tile >>> 8 & 0xFF) - 1;
    // Codes 1-5 become the game's transform values; any other code passes through as it stands, so
    // 0 stays 0.
    switch (this.tileTransform) {
      case 1:
        this.tileTransform = this.game.flipHorizontal;
        break;
      case 2:
        this.tileTransform = this.game.flipVertical;
        break;
      case 3:
        this.tileTransform = this.game.rotate90;
        break;
      case 5:
        this.tileTransform = this.game.rotate270;
        break;
      case 4:
        this.tileTransform = this.game.rotate180;
        break;
    } 
    this.tileImage = this.tileSheet;
    // Sheet cells are numbered row by row; e.g. a 128-pixel-wide sheet holds 8 per row, so index
    // 10 comes from x 32, y 16.
    int tilesPerRow = this.tileImage.getWidth() / 16;
    int srcX = tileIndex % tilesPerRow * 16;
    int srcY = tileIndex / tilesPerRow * 16;
    if (x > viewportWidth)
      x = viewportWidth; 
    if (y > viewportHeight)
      y = viewportHeight; 
    this.tileGraphics.setColor(0);
    this.tileGraphics.fillRect(0, 0, 16, 16);
    // Drawing the sheet shifted by the cell's offset into the cleared 16x16 image leaves only that
    // cell in it.
    this.tileGraphics.drawImage(this.tileImage, -srcX, -srcY, Graphics.TOP | Graphics.LEFT);
    this.game.drawRegion(g, this.tileBuffer, x, y, 0, 0, 16, 16, Graphics.TOP | Graphics.LEFT, this.tileTransform);
    // The clip is reset to the full target size after each tile.
    g.setClip(0, 0, viewportWidth, viewportHeight);
  }
  
  public short getTileAt(int tileX, int tileY) {
    // Returns the high byte alone, without the transform bits, or -1 outside the grid.
    return (tileX >= 0 && tileX < this.mapCols && tileY >= 0 && tileY < this.mapRows) ? (short)(this.tiles[tileY][tileX] >>> 8 & 0xFF) : -1;
  }
  
  public short getTileAtPixel(int px, int py) {
    // Division truncates toward zero, so pixels -15 to -1 map to tile 0, not -1.
    return getTileAt(px / 16, py / 16);
  }
  
  public void loadLevel(int level) {
    // Four levels share a stage: levels 0-3 load /1.dat and levels 4-7 load /2.dat.
    int stage = level / 4 + 1;
    loadMap("/" + stage + ".dat");
    loadBackground(stage);
    this.fullRedraw = true;
  }
  
  /**
   * The resource holds rows, columns and one int that is read and discarded, then rows * columns
   * shorts in row order. Read errors are caught, and the grid keeps whatever was read before them.
   */
  public void loadMap(String url) {
    InputStream is = ("").getClass().getResourceAsStream(url);
    DataInputStream dis = new DataInputStream(is);
    try {
      this.mapRows = dis.readInt();
      mapPixelHeight = this.mapRows * 16;
      this.mapCols = dis.readInt();
      mapPixelWidth = this.mapCols * 16;
      dis.readInt();
    } catch (IOException e) {}
    try {
      this.tiles = new short[this.mapRows][this.mapCols];
      for (int r = 0; r < this.mapRows; r++) {
        for (int c = 0; c < this.mapCols; c++)
          this.tiles[r][c] = dis.readShort(); 
      } 
    } catch (IOException e) {}
    try {
      dis.close();
    } catch (IOException e) {}
  }
  
  public void loadBackground(int stage) {
    // Stages 1-3 reuse images GameCanvas already holds and keep the previous sheet if that image
    // is null; other stages load /bgN.png.
    switch (stage) {
      case 1:
        if (GameCanvas.bgStoneImage != null)
          this.tileSheet = GameCanvas.bgStoneImage; 
        break;
      case 2:
        if (GameCanvas.bgBlueImage != null)
          this.tileSheet = GameCanvas.bgBlueImage; 
        break;
      case 3:
        if (GameCanvas.bgSeaImage != null)
          this.tileSheet = GameCanvas.bgSeaImage; 
        break;
      default:
        this.tileSheet = ResourceLoader.loadImage("/bg" + stage + ".png");
        break;
    } 
  }
  
  public void placeStructure(short[][] structure) {
    boolean validPos = false;
    // Keeps drawing random positions until one passes; the first random value is used as a row.
    while (!validPos) {
      int randomX = ResourceLoader.nextRandomInt() % this.mapRows;
      int randomY = ResourceLoader.nextRandomInt() % this.mapCols;
      // Tests four corners, where the far ones lie one past the structure's last row and column.
      if (!isBlocked(randomX, randomY) && !isBlocked(randomX + structure.length, randomY) && !isBlocked(randomX + structure.length, randomY + (structure[0]).length) && !isBlocked(randomX, randomY + (structure[0]).length)) {
        for (int r = 0; r < structure.length; r++) {
          for (int c = 0; c < (structure[r]).length; c++) {
            // Zero cells leave the map's existing tile in place.
            if (structure[r][c] != 0)
              this.tiles[randomX + r][randomY + c] = structure[r][c]; 
          } 
        } 
        validPos = true;
      } 
    } 
  }
  
  public void setTile(int tileX, int tileY, int tile) {
    // tileY is the row index, matching the [row][column] layout.
    this.tiles[tileY][tileX] = (short)tile;
  }
  
  public void setTileAtPixel(int px, int py, int tile) {
    setTile(px / 16, py / 16, tile);
  }
}
