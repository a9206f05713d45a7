/*
 * Lets the user enter the XMPP account of an online service, with a link to register an account
 * and a button that tests the connection. The account ID and password are kept in two options of
 * the service's configuration container. initData copies them into the text fields, and both the
 * test button and leaving the page forward copy the fields back and fire a configuration change.
 * The connection test runs on its own thread and reports back on the JavaFX thread.
 */
package org.cymeren.rpgframework.jfx.wizard;

import com.sun.deploy.uitoolkit.impl.fx.HostServicesFactory;
import com.sun.javafx.application.HostServicesDelegate;

import de.rpgframework.ConfigContainer;
import de.rpgframework.ConfigOption;
import de.rpgframework.social.OnlineService;

import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import org.apache.log4j.Logger;
import org.cymeren.javafx.CloseType;
import org.cymeren.javafx.Wizard;
import org.cymeren.javafx.WizardPage;

public class XMPPAccountPage extends WizardPage {
	
	private final static Logger logger = Logger.getLogger("gui");

	private static ResourceBundle RES = ResourceBundle.getBundle("i18n/guicommon");

	//-------------------------------------------------------------------
	//-------------------------------------------------------------------
	private Application app;
	private OnlineService service;
	private ConfigContainer config;
	private ConfigOption optJabberID;
	private ConfigOption  optPassword;
	private TextField tfJabberID;
	private PasswordField tfPassword;
	private Hyperlink hlJabberLink;
	private Button btnTest;
	private Label lblTestResult;
	private HBox content;

	//-------------------------------------------------------------------
	public XMPPAccountPage(Wizard wizard, Application app, OnlineService service) {
		super(wizard);
		this.app = app;
		this.service = service;
		config = service.getConfigurationOptions();
		
		// TODO: better find options
		optJabberID = config.getOption("user" );
		optPassword = config.getOption("pass" );

		initComponents();
		initLayout();
		initInteractivity();
		initData();
		setTitle(RES.getString("wizard.online.xmpp.title"));
	}

	//-------------------------------------------------------------------
	private void initComponents() {
		tfJabberID = new TextField();
		tfJabberID.setPromptText(RES.getString("wizard.online.xmpp.jabberid.prompt"));
		tfJabberID.setPrefColumnCount(20);
		tfPassword = new PasswordField();
		tfPassword.setPrefColumnCount(10);
		
		btnTest = new Button(RES.getString("wizard.online.xmpp.test"));
		
		hlJabberLink = new Hyperlink(RES.getString("wizard.online.xmpp.link"));
		
		lblTestResult = new Label();

		Image img = new Image(ClassLoader.getSystemResourceAsStream("images/Xmpp_Net_Logo_trans.png"));
		setImage(img);
	}

	//-------------------------------------------------------------------
	private void initLayout() {
		Label descr = new Label();
		descr.setText(RES.getString("wizard.online.xmpp.descr"));
		descr.setWrapText(true);

		Label lblJabberID = new Label(RES.getString("label.jabberid"));
		Label lblPassword = new Label(RES.getString("label.password"));

		// The test button and its result label sit side by side, 10 pixels apart.
		HBox boxTest = new HBox(10);
		boxTest.getChildren().addAll(btnTest, lblTestResult);
		
		// Column 0 holds the labels and column 1 the inputs: the link is in row 0, the ID and
		// password in rows 1 and 2, and the test box in row 3.
		GridPane form = new GridPane();
		form.setHgap(5);
		form.setVgap(10);
		form.add(hlJabberLink, 1, 0);
		form.add(lblJabberID, 0, 1);
		form.add(tfJabberID, 1, 1);
		form.add(lblPassword, 0, 2);
		form.add(tfPassword, 1, 2);
		form.add(boxTest, 1, 3);
		

		content = new HBox();
		content.setSpacing(20);
		content.getChildren().addAll(descr, form);

		HBox.setMargin(descr , new Insets(3));
		HBox.setMargin(form, new Insets(3));

		// Labels keep at least 70 pixels, the ID field 200 and the password field 150, so the form
		// does not shrink below these sizes while the description may grow.
		descr.setPrefWidth(300);
		lblJabberID.setMinWidth(70);
		lblPassword.setMinWidth(70);
		tfJabberID.setMinWidth(200);
		tfPassword.setMinWidth(150);
		form.setMinWidth(Region.USE_COMPUTED_SIZE);
		form.setPrefWidth(Region.USE_COMPUTED_SIZE);
		
		HBox.setHgrow(descr, Priority.SOMETIMES);
	}

	//-------------------------------------------------------------------
	private void initInteractivity() {
		hlJabberLink.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				// Opens the registration page through the host services of the application passed
				// to the constructor.
				HostServicesDelegate hostServices = HostServicesFactory.getInstance(app);
				hostServices.showDocument("http://www.jabber.de/register/");
			}
		});
		
		btnTest.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				String jabberID = tfJabberID.getText();
				String pass = tfPassword.getText();
				// The typed values are stored before the test, so the options already hold them
				// when the change is fired and the connection is checked.
				optJabberID.set(jabberID);
				optPassword.set(pass);
				
				logger.info("Configured XMPP to use account "+jabberID);
				// Login and check talk to the server, so they run beside the UI thread
				new Thread( () -> {
					config.fireConfigChange();
					
					boolean success = service.checkConnect();
					// Label changes must happen on the JavaFX application thread, so the result is
					// handed back through runLater.
					Platform.runLater( () -> {
						// Success shows white text on a green background, failure white text on a
						// red one.
						if (success) {
							lblTestResult.setText(RES.getString("label.connecttest.success"));
							lblTestResult.setStyle("-fx-text-fill: white; -fx-background-color: #00A000");
						} else {
							lblTestResult.setText(RES.getString("label.connecttest.failure"));
							lblTestResult.setStyle("-fx-text-fill: white; -fx-background-color: #A00000");
						}
					});
				}).start();
			}
		});
	}

	//-------------------------------------------------------------------
	private void initData() {
		String jabberID = optJabberID.getStringValue();
		String  pass = optPassword.getStringValue();

		tfJabberID.setText(jabberID);		
		tfPassword.setText(pass);		
		
		// Puts keyboard focus in the ID field so the user can type straight away.
		tfJabberID.requestFocus();
	}

	//-------------------------------------------------------------------
	/**
	 * @see org.cymeren.javafx.WizardPage#getContent()
	 */
	@Override
	public Parent getContent() {
		return content;
	}

	//-------------------------------------------------------------------
	/**
	 * @see org.cymeren.javafx.WizardPage#pageLeft(org.cymeren.javafx.CloseType)
	 */
	public void pageLeft(CloseType type) {
		logger.debug("page left with "+type);
		// Only NEXT and FINISH store the fields; other close types write nothing here, although an
		// earlier test has already stored the values typed at that time.
		if (type==CloseType.NEXT || type==CloseType.FINISH) {
			String jabberID = tfJabberID.getText();
			String pass = tfPassword.getText();
			optJabberID.set(jabberID);
			optPassword.set(pass);
			
			logger.info("Configured XMPP to use account "+jabberID);
			// Unlike the test, this fires the change on the calling thread.
			config.fireConfigChange();
		}
	}

}
