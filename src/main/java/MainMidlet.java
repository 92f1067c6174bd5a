/*
 * Starts the game and owns its one screen. The constructor records this MIDlet in a static field,
 * gets its Display and builds a single GameCanvas on both. startApp shows that canvas. The static
 * openWebsiteOrExit asks the phone to open a web page and ends the MIDlet when the phone answers
 * that it must exit first. platformRequestOk keeps the last answer so that other code can read it
 * afterwards.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet
{
    public Display display;
    public GameCanvas canvas;
    /**
     * Stays false until a request is accepted, and a request the platform cannot handle sets it
     * back to false.
     */
    public static boolean platformRequestOk = false;
    public static MainMidlet instance = null;

    public MainMidlet()
    {
        // Set first so the static openWebsiteOrExit can reach this MIDlet; calling it before
        // construction fails on null.
        instance = this;
        display = Display.getDisplay(this);
        // Built once here, so every later startApp shows the same canvas with its game state
        // intact.
        canvas = new GameCanvas(this,display);
    }

    public static void openWebsiteOrExit(){
        //打开或跳转致网页
        try{
            platformRequestOk = instance.platformRequest("http://203.0.113.10:82/qwfogame.php");
            System.out.println("OK OK OK");
        }catch(ConnectionNotFoundException cne){
            // A request the platform cannot handle leaves the MIDlet running.
            platformRequestOk = false;
        }
        // The phone answers true when the MIDlet must exit before it can open the page.
        if(platformRequestOk){
            instance.destroyApp(false);
        }
    }

    public void startApp()
    {
       // The phone calls this on the first start and again after each pause, so it only makes the
       // existing canvas current and creates nothing.
       display.setCurrent(canvas);
    }
    
    public void pauseApp() {}
    
    /**
     * Ends the MIDlet whatever unconditional says.
     */
    public void destroyApp(boolean unconditional) {notifyDestroyed();}
}
