/*
 * Shows a settings screen with a tree of configuration containers and an editor pane for the
 * options of the selected container. The constructor builds the controls, layout, selection
 * listener and skin, then loads the framework's configuration root and mirrors its nested
 * containers into tree items recursively. Each selection clears and rebuilds the pane, creating
 * one editor per ConfigOption according to its type. Every editor writes changes straight back to
 * the option and calls fireConfigChange on the owning container, so there is no separate save
 * step. Containers appear only in the tree and options only in the pane.
 */
package org.cymeren.rpgframework.jfx;

import de.rpgframework.ConfigContainer;
import de.rpgframework.ConfigNode;
import de.rpgframework.ConfigOption;
import de.rpgframework.RPGFrameworkLoader;

import java.io.File;
import java.util.ResourceBundle;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.util.Callback;
import javafx.util.StringConverter;

import org.apache.log4j.Logger;
import org.cymeren.javafx.CloseType;
import org.cymeren.javafx.ManagedScreen;
import org.cymeren.javafx.skin.ManagedScreenStructuredSkin;

public class ConfigurationScreen extends ManagedScreen {
		
	/**
	 * Supplies the heading text and the label of the directory selection button.
	 */
	private static ResourceBundle GUICOMMON = ResourceBundle.getBundle("i18n/guicommon");
	final static private Logger logger = Logger.getLogger("gui");
		
	private TreeView<ConfigContainer> treeView;
	private TreeItem<ConfigContainer> root;
	/**
	 * Its children are thrown away and recreated on every selection change.
	 */
	private VBox optionPane;

	//-------------------------------------------------------------------
	public ConfigurationScreen() {
		initComponents();
		initLayout();
		initInteractivity();
		setSkin(new ManagedScreenStructuredSkin(this));
		
		// Runs last so the tree and its selection listener already exist when the data is filled
		// in.
		setData();
	}
	
	//-------------------------------------------------------------------
	private void initComponents() {
		setTitle(GUICOMMON.getString("generalsettingsscreen.heading"));
		
		getNavigButtons().add(CloseType.BACK);
		
		treeView = new TreeView<>();
		// The root is shown so options held directly by the configuration root can be selected and
		// edited.
		treeView.setShowRoot(true);
		treeView.setCellFactory(new Callback<TreeView<ConfigContainer>, TreeCell<ConfigContainer>>() {
			@Override
			public TreeCell<ConfigContainer> call(TreeView<ConfigContainer> p) {
				return new ConfigContainerTreeCell();
			}
		});
		optionPane = new VBox(20.0);
	}
	
	//-------------------------------------------------------------------
	private void initLayout() {
		HBox content = new HBox(20.0);
		content.getChildren().addAll(treeView, optionPane);
		
		setContent(content);
	}
	
	//-------------------------------------------------------------------
	private void initInteractivity() {
		// The new value is null when the selection is cleared.
		treeView.getSelectionModel().selectedItemProperty().addListener( (ov,o,n) -> selected(n));
	}
	
	//-------------------------------------------------------------------
	private void selected(TreeItem<ConfigContainer> item) {
		logger.debug("selected "+item);
		// Cleared first so a null item or item value leaves an empty pane.
		optionPane.getChildren().clear();
		if (item==null) return;
		ConfigContainer dir = item.getValue();
		if (dir==null)
			return;
		
		Label heading = new Label(dir.getName());
		heading.getStyleClass().add("text-subheader");
		optionPane.getChildren().add(heading);
		
		// Only ConfigOption nodes get editors here; nested containers are reached through the tree
		// instead.
		for (ConfigNode node : dir) {
			if (node instanceof ConfigOption) {
				VBox optBox = new VBox(3.0);
				ConfigOption option = (ConfigOption)node;
				Label optHead = new Label(option.getName());
				optHead.getStyleClass().add("text-small-subheader");
				optBox.getChildren().add(optHead);
				switch (option.getType()) {
				case BOOLEAN:
					CheckBox check = new CheckBox();
					check.setSelected((Boolean)option.getValue());
					check.setUserData(option);
					// onAction fires on user toggles only, so setting the initial state above does
					// not write back.
					check.setOnAction(event -> { 
						option.set(check.isSelected());
						dir.fireConfigChange();
					});
					optBox.getChildren().add(check);
					break;
				case TEXT:
					TextField text = new TextField();
					text.setText((String)option.getValue());
					text.setUserData(option);
					// The listener is added after the initial text, so it fires only on later
					// edits, once per change, each time storing the option and firing a config
					// change.
					text.textProperty().addListener( (ov,o,n) -> {
						option.set(text.getText());
						dir.fireConfigChange();
					});
					optBox.getChildren().add(text);
					break;
				case PASSWORD:
					PasswordField pass = new PasswordField();
					pass.setText((String)option.getValue());
					pass.setUserData(option);
					pass.textProperty().addListener( (ov,o,n) -> {
						option.set(pass.getText());
						dir.fireConfigChange();
					});
					optBox.getChildren().add(pass);
					break;
				case DIRECTORY:
					logger.error("Option "+option.getPathID());
					TextField dirText = new TextField();
					dirText.setStyle("-fx-pref-width: 30em");
					dirText.setText((String)option.getValue());
					dirText.setUserData(option);
					dirText.textProperty().addListener( (ov,o,n) -> {
						option.set(dirText.getText());
						dir.fireConfigChange();
					});
					Button btnText = new Button(GUICOMMON.getString("label.select"));
					btnText.getStyleClass().add("bordered");
					// Starts the chooser at the current value only when it names an existing
					// directory.
					btnText.setOnAction(event -> {
						String dataDir = (String)option.getValue();
						DirectoryChooser chooser = new DirectoryChooser();
						// Set a pre-existing directory
						if (dataDir!=null && new File(dataDir).isDirectory()) {
							chooser.setInitialDirectory(new File(dataDir));
						}
						File selected = chooser.showDialog(manager.getScene().getWindow());
						if (selected!=null) {
							// Choosing the same directory changes nothing; a different one goes
							// through setText, whose listener stores the option and fires the
							// change.
							if (selected.getAbsolutePath().equals(dataDir))
								return;
							dirText.setText(selected.getAbsolutePath());
						}
					});
					HBox textLine = new HBox(10, dirText, btnText);
					optBox.getChildren().add(textLine);
					break;
				case CHOICE:
					ChoiceBox<Object> choice = new ChoiceBox<Object>();
					choice.setConverter(new StringConverter<Object>() {
						// Items are shown by the option's own display names for each choice value.
						public String toString(Object choice) { return option.getOptionName(choice); }
						/* (non-Javadoc)
						 * @see javafx.util.StringConverter#fromString(java.lang.String)
						 */
						@Override
						public Object fromString(String string) {
							return null;
						}
					});
					choice.getItems().addAll(option.getChoiceOptions());
					// The initial selection is made before the listener is attached, so it is not
					// written back.
					choice.getSelectionModel().select(option.getValue());
					choice.getSelectionModel().selectedItemProperty().addListener( (ov,o,n) -> {
						option.set(n);
						dir.fireConfigChange();
					});
					optBox.getChildren().add(choice);
					break;
				default:
					// Any type not handled above gets a red error label instead of an editor, and
					// the option box is still added.
					Label error = new Label("Unsupported parameter type: "+option.getType());
					error.setStyle("-fx-text-fill: red");
					optBox.getChildren().add(error);
				}
				optionPane.getChildren().add(optBox);
			}
		} 
	}
		
	//-------------------------------------------------------------------
	private void setIterative(ConfigContainer cfgParent, TreeItem<ConfigContainer> treeParent) {
		// An explicit check so a missing parent fails at once with a clear message.
		if (treeParent==null)
			throw new NullPointerException("tree parent is null");
		// Depth-first: for a root holding containers A (with A1) and an option x, the tree becomes
		// root, A, A1, and x is left for the option pane.
		for (ConfigNode node : cfgParent) {
			if (node instanceof ConfigContainer) {
				ConfigContainer child = (ConfigContainer)node;
				TreeItem<ConfigContainer> item = new TreeItem<>(child);
				treeParent.getChildren().add(item);
				setIterative(child, item);
			}
		}
	}
		
	//-------------------------------------------------------------------
	private void setData() {
		// The configuration comes from the framework loader's shared instance.
		ConfigContainer cfgRoot = RPGFrameworkLoader.getInstance().getConfiguration();
		root = new TreeItem<ConfigContainer>(cfgRoot);
		treeView.setRoot(root);
		setIterative(cfgRoot, treeView.getRoot());
		// Expanded so the first level of containers is visible on opening.
		root.setExpanded(true);
	}
		
}
