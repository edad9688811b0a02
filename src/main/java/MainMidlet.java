/*
 * Runs the game as a MIDlet: startApp creates one GameCanvas on the first start, then on every
 * start restarts its thread and makes it the current screen. pauseApp stops that thread and
 * destroyApp ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet

  {

   public static Display display = null;

   private GameCanvas gameScreen = null;

   static final int STATE_INIT = 1;
   int counter = 0;

   public MainMidlet()

    {
     
    }

   protected void destroyApp(boolean unconditional)

   {
    exit();
   }

   public void exit() {
   
     notifyDestroyed();
   }
   
   protected void pauseApp()

   {
    gameScreen.stopThread();
   }

   protected void startApp() {
	display = Display.getDisplay(this);
	{
	 try {
	  if (gameScreen == null)
	 	{ 
	  	 gameScreen = new GameCanvas( this ); 
	 	}
	  gameScreen.startThread();	 	
	  display.setCurrent(gameScreen);
	  	    
   	 }

         catch (Exception _ex) { }
    }
   }

}
