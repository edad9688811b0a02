/*
 * Holds one MMAPI player per MIDI resource in TRACKS, indexed the same way, and starts, stops and
 * rewinds them by index. play and playMenuMusic return at once when ResourceLoader.soundOn is
 * false, and play stops every player before starting its own track.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * All four MIDI players are created and prefetched up front. One that fails stays null.
 */
public class MidiPlayer {
  public Player[] players;
  
  public int activeIndex;
  
  public int currentTrack = 1;
  
  static final String[] TRACKS = new String[] { 
      "/0.mid", 
      "/1.mid", 
      "/2.mid", 
      "/4.mid" };
  
  public int menuTrack = 3;
  
  public MidiPlayer() {
    this.players = new Player[TRACKS.length];
    for (int i = 0; i < TRACKS.length; i++) {
      try {
        this.players[i] = Manager.createPlayer(("").getClass().getResourceAsStream(TRACKS[i]), "audio/midi");
        this.players[i].realize();
        this.players[i].prefetch();
      } catch (Exception e) {}
    } 
  }
  
  public void rewind(int trackIndex) {
    try {
      this.players[trackIndex].setMediaTime(0L);
    } catch (Exception e) {}
  }
  
  public void play(int trackIndex, int loopCount) {
    if (!ResourceLoader.soundOn)
      return; 
    try {
      // A track that is already playing is not restarted.
      if (this.players[trackIndex].getState() == Player.STARTED)
        return; 
      stopAll();
      // In MMAPI a loop count of -1 repeats without end.
      this.players[trackIndex].setLoopCount(loopCount);
      this.players[trackIndex].start();
    } catch (Exception e) {}
  }
  
  public void playMenuMusic() {
    if (!ResourceLoader.soundOn)
      return; 
    try {
      // stop followed by start resumes from the current position; only rewind sets the media time
      // back to 0.
      if (this.players[menuTrack].getState() == Player.STARTED)
        this.players[menuTrack].stop(); 
      this.players[menuTrack].start();
    } catch (Exception e) {}
  }
  
  public void stopAll() {
    if (this.players == null)
      return; 
    for (int i = 0; i < this.players.length; i++) {
      try {
        // Each stop has its own try, so a null or failing player does not keep the rest from
        // stopping.
        this.players[i].stop();
      } catch (Exception e) {}
    }
  }
}
