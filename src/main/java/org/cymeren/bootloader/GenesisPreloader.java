/*
 * Bootstraps the application behind a splash: init sets up file logging under the code base
 * directory, reads bootloader.properties and builds repository URLs from its base URL, and start
 * places a transparent stage and runs doUpdate. doUpdate has Updater compare local files with the
 * repositories, marks each entry with an action, adds new files to the system classpath and
 * applies the updates. Progress and status text go onto the native AWT splash when one is visible,
 * otherwise onto the JavaFX progress bar. Later platform and application notifications hide the
 * splash, move progress into the second half of the bar and hand the updater's release notes back
 * to the application.
 */
package org.cymeren.bootloader;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.SplashScreen;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javafx.application.Application;
import javafx.application.Preloader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Display a Splash and after resource updates check which start the real 
 * application. 
 */
public class GenesisPreloader extends Preloader {
	
	private static final Logger logger = Logger.getLogger("preloader");

	/**
	 * Filled from application.id by loadConfiguration and copied into the system property of the
	 * same name; null until that runs.
	 */
	private static String APPLICATION_ID;
	
    private static final String PROP_APPLICATION_ID = "application.id";
    private static final String PROP_UPDATE_BASE = "update.urlbase";
    private static final String PROP_LIB_REPOS   = "libRepositories";
    private static final String PROP_DATA_REPOS  = "dataRepositories";
 
    /**
     * Native splash from the launcher, or null when the JVM started without one; every drawing
     * method checks it first.
     */
    private SplashScreen splash;
    private Graphics2D splashG;
    /**
     * Next free text row on the splash: updateSplash draws row n at y = 50 + 14n and then
     * increments, so messages stack downward instead of overwriting each other.
     */
    private int line = 0;
    
    /**
     * Code base directory, set in init and passed to Updater as the install location.
     */
    private Path localDir;
	private URL baseURL;
	/**
	 * Repository name mapped to its full URL; only the names reach detectNecessaryUpdates.
	 */
	private Map<String,URL> libRepositories = new HashMap<>();
	private Map<String,URL> dataRepositories = new HashMap<>();
	/**
	 * Set once BEFORE_LOAD arrives; from then on setProgress fills the upper half of the bar
	 * instead of the lower half.
	 */
	private boolean inApplicationInit = false;
	
	/**
	 * Created by doUpdate and kept so that handleApplicationNotification can later ask it for
	 * release notes.
	 */
	private Updater updater;

	//-------------------------------------------------------------------
    public static void main(String[] args) {
        Application.launch(args);                                       
    }


	//-------------------------------------------------------------------
    public GenesisPreloader() {
        // The splash graphics are created once here and reused by updateSplash and setProgress.
        splash = SplashScreen.getSplashScreen();
        if (splash != null) {
            splashG = splash.createGraphics(); 
        }
    }

	//-------------------------------------------------------------------
    static Properties loadConfiguration() {
    	// Looked up through the system class loader, so the file must sit at the class path root.
    	InputStream ins = ClassLoader.getSystemResourceAsStream("bootloader.properties");
    	Properties config = new Properties();
    	try {
			config.load(ins);
			ins.close();
		} catch (IOException e) {
			logger.fatal("Cannot access bootloader configuration", e);
			// A configuration that cannot be read ends the JVM, with exit status 0.
			System.exit(0);
		}
    	
    	APPLICATION_ID = config.getProperty(PROP_APPLICATION_ID);
    	// Published as a system property so that code started later can read the id without the
    	// Properties object.
    	if (APPLICATION_ID!=null)
    		System.setProperty(PROP_APPLICATION_ID, APPLICATION_ID);
    	logger.debug("Application is '"+APPLICATION_ID+"'");
    	
    	return config;
    }

	//-------------------------------------------------------------------
	private void prepareRepositories(Properties config) throws MalformedURLException {
		logger.trace("START: prepare repositories");
		
		// Read configuration
		String valURLBase = config.getProperty(PROP_UPDATE_BASE);
		// No repository URL can be formed without a base, so the process exits here.
		if (valURLBase==null) {
			logger.fatal("Property "+PROP_UPDATE_BASE+" not set");
			System.exit(0);
		}
		baseURL = new URL(valURLBase);

		String propLibRepo = config.getProperty(PROP_LIB_REPOS);
		if (propLibRepo!=null) {
			// Names may be separated by spaces, commas or both, and empty tokens are skipped.
			// Example: "core, ext" with a base ending in /upd gives .../upd/core and .../upd/ext,
			// while a base already ending in "/" gets no extra separator.
			StringTokenizer tok = new StringTokenizer(propLibRepo, " ,");
			while (tok.hasMoreTokens()) {
				String repoName = tok.nextToken();
				String addSep = baseURL.toString().endsWith("/") ? "" : "/";
				URL repoURL = new URL(baseURL.toString()+addSep+repoName);
				// A repeated name replaces the earlier entry with the same URL.
				libRepositories.put(repoName,repoURL);
				logger.info("  Add configured code repository: "+repoURL);
			}
		} else
			logger.warn("Key '"+PROP_LIB_REPOS+"' in config is not set");

		// Same parsing as for the code repositories, this time filling dataRepositories.
		propLibRepo = config.getProperty(PROP_DATA_REPOS);
		if (propLibRepo!=null) {
			StringTokenizer tok = new StringTokenizer(propLibRepo, " ,");
			while (tok.hasMoreTokens()) {
				String repoName = tok.nextToken();
				String addSep = baseURL.toString().endsWith("/") ? "" : "/";
				URL repoURL = new URL(baseURL.toString()+addSep+repoName);
				dataRepositories.put(repoName,repoURL);
				logger.info("  Add configured data repository: "+repoURL);
			}
		} else
			logger.warn("Key '"+PROP_DATA_REPOS+"' in config is not set");

		logger.debug("STOP : prepare repositories");
	}
	
	//-------------------------------------------------------------------
	public void init() throws Exception {
		logger.debug("init");
        
        // Paths.get needs a file URI here; a code base with another scheme throws and aborts init.
        URL localBaseURL = new URL(this.getHostServices().getCodeBase());
		localDir = Paths.get(localBaseURL.toURI());
		
		Path logDir = localDir.resolve("logs");
		if (!Files.exists(logDir))
			Files.createDirectories(logDir);
		System.setProperty("logdir", logDir.toString());
		Path logfile = logDir.resolve("genesis-log.txt");
		logger.debug("Write logfile to "+logfile);
		System.out.println("Write logfile to "+logfile);
		// Create rolling file appender
		RollingFileAppender fa = new RollingFileAppender();
		fa.setName("FileLogger");
		// At most five rolled backups are kept next to genesis-log.txt, and appending keeps
		// entries from earlier runs.
		fa.setMaxBackupIndex(5);
		fa.setFile(logfile.toString());
		fa.setLayout(new PatternLayout("%5p [%c] (%F:%L) - %m%n"));
		fa.setThreshold(Level.DEBUG);
		fa.setAppend(true);
		// activateOptions opens the file with the settings above, so it has to come after them and
		// before the appender is attached.
		fa.activateOptions();
		Logger.getRootLogger().addAppender(fa);
		logger.info("Logfile written to "+logfile);

        // Run here so that localDir, baseURL and libRepositories are all set before start calls
        // doUpdate.
        Properties config = loadConfiguration();
    	prepareRepositories(config);
    }

    //-----------------------------------------------------------
    public static void addToClasspath(URI u) {
		// Calls the protected addURL through reflection, which works only when the system class
		// loader is a URLClassLoader; any failure is logged and swallowed, and the caller carries
		// on.
		ClassLoader sysloader = ClassLoader.getSystemClassLoader();
		Class<?> sysclass = URLClassLoader.class;
		try {
			Method method = sysclass.getDeclaredMethod("addURL",new Class[]{URL.class});
			method.setAccessible(true);
			method.invoke(sysloader,(Object[])new URL[] { u.toURL() }); 
			logger.info("Add to classpath: "+u);
		} catch (Throwable t) {
			logger.fatal("Error, could not add URL to system classloader",t);
		}        
	}

	//-----------------------------------------------------------
	private void doUpdate() {
        updateSplash("Update application");
        
		List<UpdateEntry> actions = new ArrayList<>();
		
		// 2. Check for updates
		updater = new Updater(this, this);
		// Updater receives this preloader for both of its constructor arguments and compares the
		// files under localDir with the lib repositories below baseURL.
		actions.addAll(
				updater.detectNecessaryUpdates(localDir, baseURL, libRepositories.keySet())
		);
		
		// 3. Perform necessary downloads
		for (UpdateEntry result : actions) {
			// Every entry gets an action: new and outdated files get UPDATE, current and
			// unverifiable ones get NONE.
			switch (result.getCurrentState()) {
			// New files fall through into the next case, so they also get UPDATE; the state check
			// there keeps them from getting a second splash line.
			case NOT_INSTALLED:
				updateSplash("New file "+result.getLocalFile().getFileName());
				// No break here
				addToClasspath(result.getLocalFile().toUri());
			case INSTALLED_AND_NEEDS_UPDATING:
				if (result.getCurrentState()!=UpdateEntry.InstallationState.NOT_INSTALLED) 
					updateSplash("Updated "+result.getLocalFile().getFileName());
				result.setAction(UpdateEntry.UpdateAction.UPDATE);
				break;
			case INSTALLED_AND_RECENT:
				result.setAction(UpdateEntry.UpdateAction.NONE);
				break;
			case CANNOT_BE_VERIFIED:
				result.setAction(UpdateEntry.UpdateAction.NONE);
				break;
			}
		}
		
		// 4. Perform installation of updates if corresponding update was successful
		updater.performUpdate(actions);
	}

	//-----------------------------------------------------------
	private void updateSplash(String text) {
    	logger.debug("SPLASH: "+text);
    	// Text is drawn only while the native splash is visible; otherwise it goes only to the
    	// log.
    	if (splash!=null && splashG!=null && splash.isVisible()) {
	        splashG.setColor(Color.BLACK);
	        splashG.setFont(new Font("Sans-Serif", Font.PLAIN, 12));
	        splashG.drawString(text, 60, 50+line*14);
	        splash.update();
	        line++;
    	}
    }

    //-----------------------------------------------------------
    private void setProgress(double value) {
    	// Maps progress into one half of the bar. Example: 0.4 becomes 0.2 before BEFORE_LOAD and
    	// 0.7 after it.
    	if (inApplicationInit)
    		value = 0.5+value*0.5;
    	else
    		value = value*0.5;
    	logger.debug("Set progress to "+value);
    	if (splash!=null && splash.isVisible()) {
	        int barWidth = 200;
	        int barHeight = 30;
	        // draw border and filling
	        int x = (int) (splash.getBounds().getWidth() - barWidth) / 2;
	        int y = (int) (splash.getBounds().getHeight() - barHeight) / 2+20;
	        splashG.setColor(Color.BLACK);
	        splashG.drawRect(x, y, barWidth, barHeight);
	        splashG.setColor(Color.WHITE);
	        // The inside is refilled white on every call, so a lower value also shrinks the drawn
	        // bar.
	        splashG.fillRect(x+1, y+1, barWidth-2, barHeight-2);
	        // draw progress
	        splashG.setColor(Color.BLUE);
	        // Filled width inside a 2 px inset: 196 px at 1.0, 98 px at 0.5.
	        int progWidth = (int) ((barWidth - 4) * value);
	        splashG.fillRect(x+2, y+2, progWidth, barHeight-4);
	        splash.update();
    	} else {
    		// Without a visible splash, the JavaFX bar from createPreloaderScene shows the same
    		// scaled value.
    		bar.setProgress(value);
    		logger.warn("  Warum ist kein Splashscreen da?");
    	}
    }

    /**
     * Created in createPreloaderScene; handleProgressNotification writes the raw progress into
     * label.
     */
    Label label;
    ProgressBar bar;
    Stage stage;
    
    //-----------------------------------------------------------
    private Scene createPreloaderScene() {
    	// splash.png is read from the class path root, and the image and the bar are stacked with
    	// the bar centred on top.
    	Image img = new Image(ClassLoader.getSystemResourceAsStream("splash.png"));
    	ImageView iView = new ImageView(img);
   	
    	TextArea text = new TextArea();
    	
    	bar = new ProgressBar();
    	
        StackPane stack = new StackPane();
        stack.getChildren().addAll(iView, bar);
        stack.setStyle(
                "-fx-background-color: rgba(255, 255, 255, 0.0);");
        StackPane.setMargin(text, new Insets(42, 340, 360, 51));
        StackPane.setAlignment(bar, Pos.CENTER);

        // Default size when there is no native splash; otherwise the scene takes the splash size
        // so the stage can cover it.
        int width  = 800;
        int height = 600;
        
        SplashScreen splash = SplashScreen.getSplashScreen();
        if (splash!=null) {
            width  = (int) splash.getSize().getWidth();
            height = (int) splash.getSize().getHeight();        	
        }
        
        label = new Label();
        Scene scene = new Scene(stack, width, height);
        // With a transparent fill and background, only the image and the bar show on the
        // transparent stage.
        scene.setFill(javafx.scene.paint.Color.TRANSPARENT);
        return (scene);
    }
    
    //-------------------------------------------------------------------
    @Override
    public void start(Stage primaryStage) throws Exception {
    	logger.info("GenesisPreloader.start()");
    	stage = primaryStage;

        // initiate primary stage
        primaryStage.initStyle(StageStyle.TRANSPARENT);
        stage.setScene(createPreloaderScene());

        SplashScreen splash = SplashScreen.getSplashScreen();
        // With a native splash, the stage is only positioned over it and not shown; it is shown
        // only when no splash exists.
        if (splash!=null) {
        	stage.setX(splash.getBounds().getX());
        	stage.setY(splash.getBounds().getY());
        } else {
            stage.show();
        }        
        // The whole update runs synchronously inside start.
        doUpdate();
    }
    
    //-----------------------------------------------------------
    @Override
    public void handleProgressNotification(ProgressNotification pn) {
    	logger.debug("handleProgressNotification() "+pn.getProgress());
        setProgress(pn.getProgress());
        label.setText(String.valueOf(pn.getProgress()));
    }
    
    //-----------------------------------------------------------
    @Override
    public boolean handleErrorNotification(ErrorNotification en) {
    	logger.debug("handleErrorNotification() "+en.getDetails());
        // Returning false leaves the error to the platform's default handling.
        return false;
    }
    
    //-----------------------------------------------------------
    @Override
    public void handleStateChangeNotification(StateChangeNotification evt) {
    	logger.info("handleStateChangeNotification() "+evt.getApplication()+" new state is "+evt.getType());
        if (evt.getType() == StateChangeNotification.Type.BEFORE_START) {
            // Just before the application starts, the preloader stage is hidden and the native
            // splash is closed.
            stage.hide();
            SplashScreen splash = SplashScreen.getSplashScreen();
            if (splash!=null)
            	splash.close();
        }
        if (evt.getType() == StateChangeNotification.Type.BEFORE_LOAD) {
        	inApplicationInit = true;
        }
    }

    @Override
    public void handleApplicationNotification(PreloaderNotification notify) {
    	logger.debug("handleApplicationNotification("+notify+")");
        // handle ProgressNotification to track application second initialization phase
        if (notify instanceof ProgressNotification) {
            ProgressNotification pn = (ProgressNotification) notify;
            // Application progress goes through the same half-scaling and, after BEFORE_LOAD,
            // fills the upper half.
            setProgress(pn.getProgress());
        } else if (notify instanceof ErrorNotification) {
            ErrorNotification en = (ErrorNotification) notify;
            logger.error("Error: "+en.getDetails());
        } else if (notify instanceof ReturnReleaseNotesNotification) {
        	((ReturnReleaseNotesNotification)notify).setReleaseNotes( updater.getReleaseNotes() );
        } else {
            // Any other notification becomes a new splash text line via its toString.
            updateSplash(notify.toString());
        }
    }
    
}
