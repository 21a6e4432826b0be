// Stand-in for the host application's AbstractZoneModule (not in this repository): only the members this project uses.
package org.kablink.teaming.module.zone.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.domain.Group;
import org.kablink.teaming.domain.HistoryStamp;
import org.kablink.teaming.domain.NoBinderByTheNameException;
import org.kablink.teaming.domain.NoUserByTheNameException;
import org.kablink.teaming.domain.NoWorkspaceByTheNameException;
import org.kablink.teaming.domain.User;
import org.kablink.teaming.domain.Workspace;
import org.kablink.teaming.domain.ZoneConfig;
import org.kablink.teaming.jobs.ZoneSchedule;
import org.kablink.teaming.module.admin.AdminModule;
import org.kablink.teaming.module.binder.BinderModule;
import org.kablink.teaming.module.impl.CommonDependencyInjection;
import org.kablink.teaming.module.impl.ProcessorManager;
import org.kablink.teaming.search.LuceneSessionFactory;
import org.kablink.teaming.security.function.Function;
import org.kablink.teaming.security.function.FunctionManager;
import org.kablink.teaming.security.function.WorkAreaFunctionMembershipManager;
import org.kablink.teaming.util.SZoneConfig;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Zones: a zone is a top workspace (its id is the zone id) with its zone config, its administrator
 * (the zone's super user) and its reserved binders (profiles, teams, global). At start the default
 * zone is created, or validated when it exists.
 */
public abstract class AbstractZoneModule extends CommonDependencyInjection implements InitializingBean {

	protected static final String PROFILES_INTERNALID = "402883b90d0de1f3010d0df5582b0005";
	protected static final String TEAMS_INTERNALID = "402883b90d0de1f3010d0df5582b0009";
	protected static final String GLOBAL_INTERNALID = "402883b90d0de1f3010d0df5582b000a";
	protected static final String ALL_USERS_GROUP_INTERNALID = "402883b90d0de1f3010d0df5582b0006";
	protected static final String FILE_SYNC_AGENT_INTERNALID = "402883b90d0de1f3010d0df5582b001e";
	/** The roles whose names the ACL permission mappers return. */
	protected static final String[] ROLE_NAMES = {"__role.FilrViewer", "__role.FilrContributor", "__role.FilrEditor"};

	/** Modules whose scheduled jobs run per zone. */
	protected List<ZoneSchedule> startupModules = new ArrayList<ZoneSchedule>();

	private TransactionTemplate transactionTemplate;
	private AdminModule adminModule;
	private BinderModule binderModule;
	private LuceneSessionFactory luceneSessionFactory;
	private ProcessorManager processorManager;
	private FunctionManager functionManager;
	private WorkAreaFunctionMembershipManager workAreaFunctionMembershipManager;

	protected TransactionTemplate getTransactionTemplate() {
		return transactionTemplate;
	}

	public void setTransactionTemplate(TransactionTemplate transactionTemplate) {
		this.transactionTemplate = transactionTemplate;
	}

	protected AdminModule getAdminModule() {
		return adminModule;
	}

	public void setAdminModule(AdminModule adminModule) {
		this.adminModule = adminModule;
	}

	protected BinderModule getBinderModule() {
		return binderModule;
	}

	public void setBinderModule(BinderModule binderModule) {
		this.binderModule = binderModule;
	}

	protected LuceneSessionFactory getLuceneSessionFactory() {
		return luceneSessionFactory;
	}

	public void setLuceneSessionFactory(LuceneSessionFactory luceneSessionFactory) {
		this.luceneSessionFactory = luceneSessionFactory;
	}

	protected ProcessorManager getProcessorManager() {
		return processorManager;
	}

	public void setProcessorManager(ProcessorManager processorManager) {
		this.processorManager = processorManager;
	}

	protected FunctionManager getFunctionManager() {
		return functionManager;
	}

	public void setFunctionManager(FunctionManager functionManager) {
		this.functionManager = functionManager;
	}

	protected WorkAreaFunctionMembershipManager getWorkAreaFunctionMembershipManager() {
		return workAreaFunctionMembershipManager;
	}

	public void setWorkAreaFunctionMembershipManager(WorkAreaFunctionMembershipManager workAreaFunctionMembershipManager) {
		this.workAreaFunctionMembershipManager = workAreaFunctionMembershipManager;
	}

	/** Creates the default zone, or validates it when it exists. */
	public void afterPropertiesSet() {
		final String zoneName = SZoneConfig.getDefaultZoneName();
		getTransactionTemplate().execute(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				try {
					validateZoneTx(getCoreDao().findTopWorkspace(zoneName));
				} catch (NoWorkspaceByTheNameException e) {
					addZoneTx(zoneName, SZoneConfig.getAdminUserName(zoneName), null);
					logger.info("Created default zone " + zoneName);
				}
				return null;
			}
		});
	}

	/** Adds the zone, its administrator named as SZoneConfig says, and returns the zone id. */
	public Long addZone(final String zoneName, final String virtualHost) {
		Workspace zone = getTransactionTemplate().execute(new TransactionCallback<Workspace>() {
			public Workspace doInTransaction(TransactionStatus status) {
				return addZoneTx(zoneName, SZoneConfig.getAdminUserName(zoneName), virtualHost);
			}
		});
		return zone.getId();
	}

	/** Runs inside a transaction. */
	protected Workspace addZoneTx(String zoneName, String zoneAdminName, String virtualHost) {
		// In this stub a new zone gets only the workspace, its config, the administrator, three
		// reserved binders, the everyone group, the file sync agent and three roles; the host
		// application's zone setup also creates further reserved users and groups and default
		// definitions and templates.
		Workspace zone = new Workspace();
		zone.setName(zoneName);
		zone.setTitle(zoneName);
		zone.setPathName("/" + zoneName);
		getCoreDao().save(zone);
		zone.setZoneId(zone.getId());
		getCoreDao().save(new ZoneConfig(zone.getId()));
		User admin = addAdminTx(zone, zoneAdminName);
		zone.setOwner(admin);
		zone.setCreation(new HistoryStamp(admin, new Date()));
		zone.setModification(new HistoryStamp(admin, new Date()));
		addReservedBinderTx(zone, PROFILES_INTERNALID, "profiles");
		addReservedBinderTx(zone, TEAMS_INTERNALID, "teams");
		addReservedBinderTx(zone, GLOBAL_INTERNALID, "global");
		addReservedPrincipalsAndRolesTx(zone);
		return zone;
	}

	/** Runs inside a transaction: puts back whatever part of the zone is missing. */
	protected void validateZoneTx(Workspace zone) {
		Long zoneId = zone.getId();
		if (zone.getZoneId() == null)
			zone.setZoneId(zoneId);
		if (getCoreDao().load(ZoneConfig.class, zoneId) == null)
			getCoreDao().save(new ZoneConfig(zoneId));
		try {
			getProfileDao().getReservedUserDeadOrAlive(User.SUPER_USER_INTERNALID, zoneId);
		} catch (NoUserByTheNameException e) {
			addAdminTx(zone, SZoneConfig.getAdminUserName(zone.getName()));
		}
		validateReservedBinderTx(zone, PROFILES_INTERNALID, "profiles");
		validateReservedBinderTx(zone, TEAMS_INTERNALID, "teams");
		validateReservedBinderTx(zone, GLOBAL_INTERNALID, "global");
		if (getProfileDao().getReservedGroupId(ALL_USERS_GROUP_INTERNALID, zoneId) == null)
			addReservedPrincipalsAndRolesTx(zone);
	}

	/** The everyone group, the file sync agent and the roles. */
	private void addReservedPrincipalsAndRolesTx(Workspace zone) {
		Group everyone = new Group();
		everyone.setName("allUsers");
		everyone.setZoneId(zone.getId());
		everyone.setInternalId(ALL_USERS_GROUP_INTERNALID);
		getCoreDao().save(everyone);
		User agent = new User();
		agent.setName("_fileSyncAgent");
		agent.setZoneId(zone.getId());
		agent.setInternalId(FILE_SYNC_AGENT_INTERNALID);
		getCoreDao().save(agent);
		for (String roleName : ROLE_NAMES) {
			Function role = new Function();
			role.setName(roleName);
			role.setZoneId(zone.getId());
			getCoreDao().save(role);
		}
	}

	private User addAdminTx(Workspace zone, String adminName) {
		User admin = new User();
		admin.setName(adminName);
		admin.setZoneId(zone.getId());
		admin.setInternalId(User.SUPER_USER_INTERNALID);
		getCoreDao().save(admin);
		return admin;
	}

	private void validateReservedBinderTx(Workspace zone, String internalId, String name) {
		try {
			getCoreDao().loadReservedBinder(internalId, zone.getId());
		} catch (NoBinderByTheNameException e) {
			addReservedBinderTx(zone, internalId, name);
		}
	}

	private Binder addReservedBinderTx(Workspace zone, String internalId, String name) {
		Workspace binder = new Workspace();
		binder.setName(name);
		binder.setTitle(name);
		binder.setPathName(zone.getPathName() + "/" + name);
		binder.setInternalId(internalId);
		binder.setParentBinder(zone);
		binder.setZoneId(zone.getId());
		binder.setOwner(zone.getOwner());
		getCoreDao().save(binder);
		return binder;
	}
}
