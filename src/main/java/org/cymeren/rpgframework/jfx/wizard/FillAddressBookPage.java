/*
 * Offers friends found on social networks for import into the player address book. Friends arrive
 * as SOCIAL_FRIEND_FOUND events through handleEvent and are appended to a multi-select list that
 * is kept sorted. When the page is left forward, processSelection either turns each selected
 * friend into a new player or merges the friend's missing data into the player already bound to
 * it. The player and social network services are fetched from the framework loader on each call.
 */
package org.cymeren.rpgframework.jfx.wizard;

import de.rpgframework.RPGFrameworkLoader;
import de.rpgframework.addressbook.IdentityInformation;
import de.rpgframework.addressbook.Parameter;
import de.rpgframework.addressbook.Scope;
import de.rpgframework.core.EventBus;
import de.rpgframework.core.EventBusListener;
import de.rpgframework.core.EventType;
import de.rpgframework.core.Player;
import de.rpgframework.core.PlayerService;
import de.rpgframework.social.Friend;
import de.rpgframework.social.SocialNetworkProvider;

import java.io.IOException;
import java.util.Collections;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.util.Callback;

import org.apache.log4j.Logger;
import org.cymeren.javafx.CloseType;
import org.cymeren.javafx.WizardPage;

public class FillAddressBookPage extends WizardPage implements EventBusListener {

	private final static Logger logger = Logger.getLogger("gui");

	private static ResourceBundle RES = ResourceBundle.getBundle("i18n/guicommon");

	//-------------------------------------------------------------------
	//-------------------------------------------------------------------
	private ListView<Friend> list;
	private ToggleGroup toggle;
	private HBox content;

	//-------------------------------------------------------------------
	public FillAddressBookPage(OnlineActivityWizard wizard) {
		super(wizard);
		EventBus.registerBusEventListener(this);
		// initComponents must run before initLayout, because the layout places the list that
		// initComponents creates.
		initComponents();
		initLayout();
		initInteractivity();
		initData();
		setTitle(RES.getString("wizard.online.fillabook.title"));
	}

	//-------------------------------------------------------------------
	private void initComponents() {
		list = new ListView<Friend>();
		// Each row is drawn by a FriendListCell, which shows the friend's avatar and display name.
		list.setCellFactory(new Callback<ListView<Friend>, ListCell<Friend>>() {
			public ListCell<Friend> call(ListView<Friend> param) {
				return new FriendListCell();
			}
		});
		// MULTIPLE lets the user pick several friends at once, and processSelection walks every
		// selected one.
		list.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		
		
		Image img = new Image(ClassLoader.getSystemResourceAsStream("images/Cospace_cloud_logo_weiss.png"));
		setImage(img);
	}

	//-------------------------------------------------------------------
	private void initLayout() {
		Label descr = new Label();
		descr.setText(RES.getString("wizard.online.fillabook.descr"));
		descr.setWrapText(true);

		content = new HBox();
		content.setSpacing(20);
		content.getChildren().addAll(descr, list);

		HBox.setMargin(descr , new Insets(3));
		HBox.setMargin(list, new Insets(3));

		// The description gets a preferred width of 300 and may take spare width, while the list
		// keeps its computed size.
		descr.setPrefWidth(300);
		list.setMinWidth(Region.USE_COMPUTED_SIZE);
		list.setPrefWidth(Region.USE_COMPUTED_SIZE);
		
		HBox.setHgrow(descr, Priority.SOMETIMES);
	}

	//-------------------------------------------------------------------
	private void initData() {
	}

	//-------------------------------------------------------------------
	private void initInteractivity() {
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
	void processSelection() {
		// The services are looked up on every call rather than kept in fields.
		PlayerService players = RPGFrameworkLoader.getInstance().getPlayerService();
		SocialNetworkProvider social = RPGFrameworkLoader.getInstance().getSocialNetworkProvider();
		
		// Process for every selected item
		for (Friend friend : list.getSelectionModel().getSelectedItems()) {
			logger.debug("Selected friend "+friend);
			// A non-null result means the friend was linked to a player earlier, so the merge
			// branch runs instead of creating a second player.
			Player player = social.getBoundPlayer(friend);
			if (player==null) {
				logger.debug("Friend"+friend+" not bound to player yet. Create new player");
				// Fields and avatar are copied before binding and saving, so the saved player
				// already carries the friend's data.
				player = players.createPlayer();
				// Copy all fields
				for (IdentityInformation field : friend.getFields()) 
					player.addField(field);
				player.setAvatar(friend.getAvatar());
				
				social.bindPlayer(friend, player);
				
				// Save new player
				logger.info("New player created: "+player);
				try {
					players.savePlayer(player);
				} catch (IOException e) {
					// A failed write is only logged; the loop goes on with the next friend, and
					// the binding made above stays in place.
					logger.error("Failed writing player: "+e);
				}
			} else {
				logger.debug("Friend "+friend+" already bound with player "+player);
				// Tracks whether any merge step changed the player, so an unchanged player is not
				// written again.
				boolean modified = false;
				// Already bound
				// Merge differences
				// First copy the avatar
				if (player.getAvatar()==null && friend.getAvatar()!=null) {
					player.setAvatar(friend.getAvatar());
					modified = true;
				}
				// Then copy other fields
				for (IdentityInformation field : friend.getFields()) {
					// Get scope attribute
					Scope scope = null;
					// A field with a SCOPE parameter is matched on type and scope, so two fields
					// of the same type with different scopes can both be kept; without the
					// parameter the field is matched on type alone.
					if (field.getParameter(Parameter.SCOPE)!=null) {
						scope = Scope.valueOf(field.getParameter(Parameter.SCOPE));
					}
					if (scope!=null) {
						// Scope is known
						if (player.get(field.getType(), scope)==null) {
							// Missing - add it
							logger.debug("Merge "+field+" to player");
							// Only missing entries are added; any value the player already holds
							// for that key is left untouched.
							player.addField(field);
							modified = true;

						}
					} else {
						// Without scope
						if (player.get(field.getType())==null) {
							// Missing - add it
							logger.debug("Merge "+field+" to player");
							player.addField(field);
							modified = true;
						}
					}
				}
				
				if (modified) {
					// Write modified player
					logger.info("Player modified: "+player);
					try {
						players.savePlayer(player);
					} catch (IOException e) {
						logger.error("Failed writing player: "+e);
					}
				}
			}
		}
	}
	
	//-------------------------------------------------------------------
	public void pageLeft(CloseType type) {
		logger.debug("page left with "+type);
		// Only forward closes (NEXT or FINISH) import anything; any other close type leaves the
		// players unchanged.
		if (type==CloseType.NEXT || type==CloseType.FINISH) {
			processSelection();
		}
	}
	
	//-------------------------------------------------------------------
	public void handleEvent(Object src, EventType type, Object...values) {
		switch (type) {
		case SOCIAL_FRIEND_FOUND:
			logger.debug("Found friend "+values[0]);
			// The first event value is expected to be the found Friend.
			Friend friend = (Friend) values[0];
			list.getItems().add(friend);
			// Re-sorts the whole list after each addition, using the natural ordering of Friend.
			Collections.sort(list.getItems());
			break;
		// Other event types are ignored.
		default:
			break;
		}
	}
}
