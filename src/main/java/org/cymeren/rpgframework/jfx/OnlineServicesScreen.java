/*
 * Builds a settings screen where the user picks, for each of two online features (character
 * storage and application RPC), one of the services offered by the framework's social network
 * provider. It also shows an editable form of that service's configuration options. The
 * constructor creates the components, lays them out, wires the listeners and then loads the data,
 * in that order. Listeners must exist before setData selects the first entry, so that the initial
 * selection already runs buildForm and replaces the placeholder. The two maps keyed by Feature are
 * the shared state that ties each choice box to its form grid.
 */
package org.cymeren.rpgframework.jfx;

import de.rpgframework.ConfigContainer;
import de.rpgframework.ConfigNode;
import de.rpgframework.ConfigOption;
import de.rpgframework.RPGFrameworkLoader;
import de.rpgframework.social.OnlineService;
import de.rpgframework.social.OnlineService.Feature;
import de.rpgframework.social.SocialNetworkProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

import org.apache.log4j.Logger;
import org.cymeren.javafx.CloseType;
import org.cymeren.javafx.FontIcon;
import org.cymeren.javafx.ManagedScreen;
import org.cymeren.javafx.skin.ManagedScreenStructuredSkin;

public class OnlineServicesScreen extends ManagedScreen {

    /**
     * The bundle is shared by the class, and every key is looked up during construction, so a
     * missing key throws MissingResourceException before the screen exists.
     */
    private static ResourceBundle GUICOMMON = ResourceBundle.getBundle("i18n/guicommon");

	private final static Logger logger = Logger.getLogger("gui");

    private HBox content;
    /**
     * Holds one grid per feature, created by the tile builders and emptied and refilled by
     * buildForm each time the matching choice box changes.
     */
    private Map<Feature, GridPane> forms;
    /**
     * Only CHARACTER_STORAGE and APPLICATION_RPC are ever put here, and initInteractivity and
     * setData both rely on those two entries being present.
     */
    private Map<Feature, ChoiceBox<OnlineService>> choices;
    private VBox tileCharacterStorage;
    private VBox tileApplicationRPC;

    //-------------------------------------------------------------------
    public OnlineServicesScreen() {
        initComponents();
        initLayout();
        initInteractivity();
        setData();
        setSkin(new ManagedScreenStructuredSkin(this));
    }

    //-------------------------------------------------------------------
    private void initComponents() {
        // The maps must exist before the tile builders run, because each builder registers its
        // choice box and grid in them.
        forms = new HashMap<>();
        choices = new HashMap<>();

        tileCharacterStorage = initCharacterStoragePane();
        tileApplicationRPC = initApplicationRPC();

        // The screen has a single BACK navigation button, and close always returns true, so
        // leaving is never refused.
        getNavigButtons().addAll(CloseType.BACK);
        setTitle(GUICOMMON.getString("onlineservicesscreen.heading"));
    }

    //-------------------------------------------------------------------
    private VBox initCharacterStoragePane() {
        Label heading = new Label(GUICOMMON.getString("label.characterstorage"));
        heading.setMaxWidth(Double.MAX_VALUE);
        heading.getStyleClass().add("section-head");

        ChoiceBox<OnlineService> services = new ChoiceBox<>();
        // A ChoiceBox only displays items and never parses typed text, so toString, which shows
        // the service name, is the part that matters.
        services.setConverter(new StringConverter<OnlineService>() {
            public String toString(OnlineService value) {return value.getName();}
            public OnlineService fromString(String string) {return null;}
        });
        choices.put(Feature.CHARACTER_STORAGE, services);

        HBox headingLine = new HBox(20);
        headingLine.setMaxWidth(Double.MAX_VALUE);
        headingLine.getChildren().addAll(heading, services);
        // The heading takes all spare width, which pushes the choice box to the right end of the
        // heading line.
        HBox.setHgrow(heading, Priority.ALWAYS);

        Label placeholder = new Label(GUICOMMON.getString("onlineservicesscreen.placeholder.characterstorage"));
        placeholder.getStyleClass().add("text-small-secondary");

        GridPane form = new GridPane();
        form.setVgap(10);
        form.setHgap(30);
        forms.put(Feature.CHARACTER_STORAGE, form);
        // The placeholder sits at cell (0,0) until buildForm clears the grid when the first
        // service is selected.
        form.add(placeholder, 0, 0);

        VBox pane = new VBox(20);
        pane.getStyleClass().add("content");
        pane.getChildren().addAll(headingLine, form);
        return pane;
    }

    //-------------------------------------------------------------------
    private VBox initApplicationRPC() {
        Label heading = new Label(GUICOMMON.getString("label.application_rpc"));
        heading.setMaxWidth(Double.MAX_VALUE);
        heading.getStyleClass().add("section-head");

        ChoiceBox<OnlineService> services = new ChoiceBox<>();
        services.setConverter(new StringConverter<OnlineService>() {
            public String toString(OnlineService value) {return value.getName();}
            public OnlineService fromString(String string) {return null;}
        });
        choices.put(Feature.APPLICATION_RPC, services);

        HBox headingLine = new HBox(20);
        headingLine.setMaxWidth(Double.MAX_VALUE);
        headingLine.getChildren().addAll(heading, services);
        HBox.setHgrow(heading, Priority.ALWAYS);

        Label placeholder = new Label(GUICOMMON.getString("onlineservicesscreen.placeholder.application_rpc"));
        placeholder.getStyleClass().add("text-small-secondary");

        GridPane form = new GridPane();
        form.setVgap(10);
        form.setHgap(30);
        forms.put(Feature.APPLICATION_RPC, form);
        form.add(placeholder, 0, 0);

        VBox pane = new VBox(20);
        pane.getStyleClass().add("content");
        pane.getChildren().addAll(headingLine, form);
        return pane;
    }

    //-------------------------------------------------------------------
    private void initLayout() {
    	FontIcon icon = new FontIcon("\uE128", 60);
        Label description = new Label(GUICOMMON.getString("onlineservicesscreen.descr"));
        description.setWrapText(true);
        VBox descrPane = new VBox();
        descrPane.getStyleClass().add("description-pane");
        descrPane.getChildren().addAll(icon, description);
        descrPane.setAlignment(Pos.TOP_CENTER);
        // The inline style fixes the description column at 20em, so the tile area gets the
        // remaining width.
        descrPane.setStyle("-fx-min-width: 20em; -fx-pref-width: 20em; -fx-padding: 1em 3em 1em 1em; -fx-spacing: 1em;");

        // The vertical flow stacks the tiles from top to bottom and starts a new column when
        // height runs out, with 40px gaps both ways.
        FlowPane tiles = new FlowPane(Orientation.VERTICAL);
        tiles.setVgap(40);
        tiles.setHgap(40);
        tiles.getChildren().addAll(tileCharacterStorage, tileApplicationRPC);

        content = new HBox();
        content.getChildren().addAll(descrPane, tiles);

        setContent(content);
    }

    //-------------------------------------------------------------------
    private void initInteractivity() {
    	logger.debug("initInteractivity");
    	// Each change of selection rebuilds the character storage grid from the newly chosen
    	// service's configuration options.
    	choices.get(Feature.CHARACTER_STORAGE).getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OnlineService>() {
			public void changed(ObservableValue<? extends OnlineService> observable, OnlineService oldValue,
					OnlineService newValue) {
				logger.warn("*******TODO: OnlineService for CharacterStorage changed");
				buildForm(forms.get(Feature.CHARACTER_STORAGE), newValue.getConfigurationOptions());
			}
		});
    	// Works like the listener above, but for the application RPC choice box and grid.
    	choices.get(Feature.APPLICATION_RPC).getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OnlineService>() {
			public void changed(ObservableValue<? extends OnlineService> observable, OnlineService oldValue,
					OnlineService newValue) {
				logger.warn("*******TODO: OnlineService for ApplicationRPC changed");
				buildForm(forms.get(Feature.APPLICATION_RPC), newValue.getConfigurationOptions());
			}
		});
    }

    //-------------------------------------------------------------------
    private void buildForm(GridPane form, ConfigContainer config) {
    	logger.debug("buildForm for "+config);
		form.getChildren().clear();
		int pos=0;
		for (ConfigNode child : config) {
			if (child instanceof ConfigOption) {
				ConfigOption option = (ConfigOption)child;
				Label label = new Label(option.getName());
				form.add(label, 0, pos);

				switch (option.getType()) {
				case TEXT:
					TextField txt = new TextField(option.getStringValue());
					txt.setUserData(option);
					txt.setPrefColumnCount(15);
					txt.textProperty().addListener( (ov,o,n) -> option.set(n));
					form.add(txt, 1, pos);
					break;
				case PASSWORD:
					PasswordField pass = new PasswordField();
					pass.setUserData(option);
					pass.setText(option.getStringValue());
					pass.setPrefColumnCount(10);
					pass.textProperty().addListener( (ov,o,n) -> option.set(n));
					form.add(pass, 1, pos);
					break;
				case NUMBER:
					TextField num = new TextField(String.valueOf(option.getValue()));
					num.setUserData(option);
					num.setPromptText("Enter a number");
					num.setPrefColumnCount(15);
					num.textProperty().addListener( (ov,o,n) -> {
						try {
							option.set(Double.valueOf(n));
						} catch (NumberFormatException e) {
							logger.debug("Not a number: "+n);
						}
					});
					form.add(num, 1, pos);
					break;
				default:
					logger.warn("Unsupported config option type: "+option.getType());
					break;
				}
				pos++;
			} else {
				logger.warn("Don't know how to deal with config node type "+child.getClass());
			}
		}
	}

    //-------------------------------------------------------------------
    private void setData() {
		// The service list is scanned twice, once per feature, so a service offering both features
		// appears in both choice boxes.
		SocialNetworkProvider social = RPGFrameworkLoader.getInstance().getSocialNetworkProvider();
		logger.debug("setData: services = "+social.getOnlineServices());
		for (OnlineService serv : social.getOnlineServices()) {
			logger.debug("is "+serv+" a charstore");
			if (serv.getFeatures().contains(Feature.CHARACTER_STORAGE)) {
				choices.get(Feature.CHARACTER_STORAGE).getItems().add(serv);
			}
		}
		if (choices.get(Feature.CHARACTER_STORAGE).getItems().size()>0) {
			logger.warn("TODO: check what plugin is really selected");
			// Selecting index 0 fires the listener wired earlier and builds the form for the first
			// matching service. If no service offers the feature, the box stays empty and the
			// placeholder remains.
			choices.get(Feature.CHARACTER_STORAGE).getSelectionModel().select(0);
		}

		for (OnlineService serv : social.getOnlineServices()) {
			logger.debug("is "+serv+" a appl. rpc");
			if (serv.getFeatures().contains(Feature.APPLICATION_RPC)) {
				choices.get(Feature.APPLICATION_RPC).getItems().add(serv);
			}
		}
		if (choices.get(Feature.APPLICATION_RPC).getItems().size()>0) {
			logger.warn("TODO: check what plugin is really selected");
			choices.get(Feature.APPLICATION_RPC).getSelectionModel().select(0);
		}
	}

    //-------------------------------------------------------------------
    public boolean close(CloseType type) {
        return true;
    }

    //-------------------------------------------------------------------
    public void childClosed(ManagedScreen child, CloseType type) {
    }

}
