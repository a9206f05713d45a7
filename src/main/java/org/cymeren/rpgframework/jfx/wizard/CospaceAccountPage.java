/*
 * Wizard page that edits the login and password of one online service. It reads the options named
 * "user" and "pass" from the service's configuration container, shows them in text fields and
 * writes them back. Values are saved either when the test button is pressed or when the wizard
 * moves forward. The test button also fires a configuration change and asks the service to check
 * the connection, then colours the result label green or red.
 */
package org.cymeren.rpgframework.jfx.wizard;

import com.sun.deploy.uitoolkit.impl.fx.HostServicesFactory;
import com.sun.javafx.application.HostServicesDelegate;

import de.rpgframework.ConfigContainer;
import de.rpgframework.ConfigOption;
import de.rpgframework.social.OnlineService;

import java.util.ResourceBundle;

import javafx.application.Application;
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

public class CospaceAccountPage extends WizardPage {

	private final static Logger logger = Logger.getLogger("gui");

    private static ResourceBundle RES = ResourceBundle.getBundle("i18n/guicommon");

    private Application app;
    private OnlineService service;
    private ConfigContainer config;
    private ConfigOption optLogin;
    private ConfigOption optPassword;

    private Hyperlink hlRegisterLink;
    private TextField tfLogin;
    private PasswordField tfPassword;
    private Button btnTest;
    private Label lblTestResult;

    private HBox content;

	//-------------------------------------------------------------------
	public CospaceAccountPage(Wizard wizard, Application app, OnlineService service) {
		super(wizard);
        this.app = app;
        this.service = service;
        this.config  = service.getConfigurationOptions();
        // Both options are resolved before the UI is built, because initData later calls
        // getStringValue on them. The container must therefore offer options under these exact
        // keys.
        this.optLogin= config.getOption("user");
        this.optPassword= config.getOption("pass");
		initComponents();
		initLayout();
		initInteractivity();
		initData();

		setTitle(RES.getString("wizard.online.cospace.title"));
		// Turning the finish button off keeps this page from ending the wizard directly.
		finishButton.set(false);
	}

	//-------------------------------------------------------------------
	private void initComponents() {
		tfLogin = new TextField();
		tfLogin.setPrefColumnCount(20);
		tfPassword = new PasswordField();
		tfPassword.setPrefColumnCount(10);
		btnTest = new Button(RES.getString("wizard.online.cospace.test"));
		hlRegisterLink = new Hyperlink(RES.getString("wizard.online.cospace.link"));
		lblTestResult = new Label();

		// The image is loaded through the system class loader, so it must be on the classpath, or
		// Image construction fails.
		Image img = new Image(ClassLoader.getSystemResourceAsStream("images/Cospace_cloud_logo_weiss.png"));
		this.setImage(img);
	}

	//-------------------------------------------------------------------
	private void initLayout() {
		Label descr = new Label();
		descr.setText(RES.getString("wizard.online.cospace.descr"));
		descr.setWrapText(true);

		Label lblLogin      = new Label(RES.getString("label.login"));
		Label lblPassword   = new Label(RES.getString("label.password"));

		HBox boxTest = new HBox(10);
		boxTest.getChildren().addAll(btnTest, lblTestResult);

		GridPane form = new GridPane();
		form.setHgap(5);
		form.setVgap(10);
		// Row 0 stays empty. The link is in row 1, login in row 2, password in row 3 and the test
		// box in row 4. Labels go in column 0 and controls in column 1.
		form.add(hlRegisterLink, 1, 1);
		form.add(lblLogin, 0, 2);
		form.add(tfLogin    , 1, 2);
		form.add(lblPassword, 0, 3);
		form.add(tfPassword , 1, 3);
		form.add(boxTest, 1, 4);

		content = new HBox();
		content.setSpacing(20);
		content.getChildren().addAll(descr, form);
		HBox.setMargin(descr, new Insets(3, 3, 3, 3));
		HBox.setMargin(form, new Insets(3, 3, 3, 3));

		descr.setPrefWidth(300);
		lblLogin.setMinWidth(70);
		lblPassword.setMinWidth(70);
		tfLogin.setMinWidth(200);
		tfPassword.setMinWidth(150);

		// The form keeps its computed content size while the description absorbs extra width
		// through SOMETIMES growth.
		form.setMinWidth(Region.USE_COMPUTED_SIZE);
		form.setPrefWidth(Region.USE_COMPUTED_SIZE);
		HBox.setHgrow(descr , Priority.SOMETIMES);
	}

	//-------------------------------------------------------------------
	private void initData() {
		String user = optLogin.getStringValue();
		String pass = optPassword.getStringValue();
		tfLogin.setText(user);
		tfPassword.setText(pass);
	}

	//-------------------------------------------------------------------
	private void initInteractivity() {
		hlRegisterLink.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// Host services are obtained for the Application passed to the constructor and
				// used to open the registration page in the desktop browser.
				HostServicesDelegate hostServices = HostServicesFactory.getInstance(app);
				hostServices.showDocument("https://app.cospace.de/app#signup");
			}
		});

		/*
		 * React to button press
		 */
		btnTest.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				String login = tfLogin.getText();
				String pass = tfPassword.getText();
				// The typed values are stored in the options before fireConfigChange and
				// checkConnect, so both already see the credentials just entered.
				optLogin.set(login);
				optPassword.set(pass);
				logger.info("Configured Cospace to use account "+login);
				config.fireConfigChange();
				boolean success = service.checkConnect();
				if (success) {
					lblTestResult.setText(RES.getString("label.connecttest.success"));
					lblTestResult.setStyle("-fx-text-fill: white; -fx-background-color: #00A000");
				} else {
					lblTestResult.setText(RES.getString("label.connecttest.failure"));
					lblTestResult.setStyle("-fx-text-fill: white; -fx-background-color: #A00000");
				}
			}
		});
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
	public void pageLeft(CloseType type) {
		logger.debug("page left with "+type);
		// Only NEXT and FINISH store the fields. Other close types keep whatever was saved last,
		// for example by the test button. Unlike the test button, this path fires no configuration
		// change.
		if (type==CloseType.NEXT || type==CloseType.FINISH) {
			optLogin.set(tfLogin.getText());
			optPassword.set(tfPassword.getText());
			logger.info("Configured Cospace to use account "+tfLogin.getText());
		}
	}

}
