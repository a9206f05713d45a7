/*
 * Replacement for the XMPP online service, handing on to Smack. It logs in with the configured JID
 * and password at the JID's domain (host = that domain, port 5222, plain login as the local
 * prosody of stubs/prosody offers it), and sends every roster contact once as SOCIAL_FRIEND_FOUND.
 */
package org.cymeren.stubs;

import de.rpgframework.ConfigContainer;
import de.rpgframework.ConfigOption;
import de.rpgframework.ConfigOption.Type;
import de.rpgframework.addressbook.IdentityInformation;
import de.rpgframework.core.EventBus;
import de.rpgframework.core.EventType;
import de.rpgframework.social.Friend;
import de.rpgframework.social.OnlineService;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;

public class XMPPService implements OnlineService {

	private final static Logger logger = Logger.getLogger("rpgframework.xmpp");

	private static ResourceBundle RES = ResourceBundle.getBundle("i18n/guicommon");

	private ConfigContainer config;
	private ConfigOption optUser;
	private ConfigOption optPass;
	private AbstractXMPPConnection connection;
	/** Friends already sent, so each is sent once */
	private Set<String> sent = new HashSet<>();

	//-------------------------------------------------------------------
	public void init(ConfigContainer parent) {
		config  = parent.createContainer("xmpp", getName());
		optUser = config.createOption("user", Type.TEXT, RES.getString("label.jabberid"), null);
		optPass = config.createOption("pass", Type.PASSWORD, RES.getString("label.password"), null);
		config.addConfigChangeListener( () -> login() );
	}

	//-------------------------------------------------------------------
	public String getName() {
		return "XMPP";
	}

	//-------------------------------------------------------------------
	public Collection<Feature> getFeatures() {
		return Collections.singletonList(Feature.APPLICATION_RPC);
	}

	//-------------------------------------------------------------------
	public ConfigContainer getConfigurationOptions() {
		return config;
	}

	//-------------------------------------------------------------------
	public boolean checkConnect() {
		return (connection!=null && connection.isAuthenticated()) || login();
	}

	//-------------------------------------------------------------------
	private synchronized boolean login() {
		if (connection!=null)
			connection.disconnect();
		connection = null;
		try {
			EntityBareJid jid = JidCreate.entityBareFrom(optUser.getStringValue());
			XMPPTCPConnectionConfiguration conf = XMPPTCPConnectionConfiguration.builder()
					.setUsernameAndPassword(jid.getLocalpart(), optPass.getStringValue())
					.setXmppDomain(jid.asDomainBareJid())
					.setHost(jid.getDomain())
					.setPort(5222)
					.setSecurityMode(SecurityMode.disabled)
					.build();
			AbstractXMPPConnection con = new XMPPTCPConnection(conf);
			con.connect().login();
			connection = con;
			logger.info("Logged in as "+jid);
		} catch (Exception e) {
			logger.warn("XMPP login failed: "+e);
			return false;
		}
		sendFriends();
		return true;
	}

	//-------------------------------------------------------------------
	private void sendFriends() {
		try {
			Roster roster = Roster.getInstanceFor(connection);
			roster.reloadAndWait();
			for (RosterEntry entry : roster.getEntries()) {
				String jid = entry.getJid().toString();
				if (!sent.add(jid))
					continue;
				byte[] avatar = null;
				EntityBareJid peer = entry.getJid().asEntityBareJidIfPossible();
				try {
					if (peer!=null)
						avatar = VCardManager.getInstanceFor(connection).loadVCard(peer).getAvatar();
				} catch (Exception e) {
					logger.debug("No vCard for "+jid+": "+e);
				}
				Friend friend = new Friend("xmpp:"+jid, (entry.getName()!=null)?entry.getName():jid, avatar);
				friend.getFields().add(new IdentityInformation("IMPP", "xmpp:"+jid));
				EventBus.fireEvent(this, EventType.SOCIAL_FRIEND_FOUND, friend);
			}
		} catch (Exception e) {
			logger.warn("Failed reading roster: "+e);
		}
	}

}
