// Stand-in support for the host database (not in this repository): the Hibernate SessionFactory over an in-memory H2 database.
package org.kablink.teaming.dao;

import org.hibernate.SessionFactory;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.model.naming.ImplicitNamingStrategyComponentPathImpl;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.AvailableSettings;
import org.kablink.teaming.domain.Attachment;
import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.domain.BinderState;
import org.kablink.teaming.domain.Definition;
import org.kablink.teaming.domain.FileAttachment;
import org.kablink.teaming.domain.Folder;
import org.kablink.teaming.domain.FolderEntry;
import org.kablink.teaming.domain.Group;
import org.kablink.teaming.domain.IndexNode;
import org.kablink.teaming.domain.IndexingJournal;
import org.kablink.teaming.domain.LdapConnectionConfig;
import org.kablink.teaming.domain.Principal;
import org.kablink.teaming.domain.TemplateBinder;
import org.kablink.teaming.domain.User;
import org.kablink.teaming.domain.VersionAttachment;
import org.kablink.teaming.domain.Workspace;
import org.kablink.teaming.domain.ZoneConfig;
import org.kablink.teaming.domain.ZoneInfo;
import org.kablink.teaming.security.function.Function;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Builds the SessionFactory from the annotated entity classes; the schema is created at start.
 * Embedded columns are named by their path (creation_date, modification_principal_id, ...).
 */
public class H2SessionFactoryBean implements FactoryBean<SessionFactory>, InitializingBean, DisposableBean {

	private static final Class[] ENTITY_CLASSES = {
		Binder.class, Workspace.class, Folder.class, TemplateBinder.class, FolderEntry.class,
		Attachment.class, FileAttachment.class, VersionAttachment.class, Definition.class,
		Principal.class, User.class, Group.class, ZoneInfo.class, ZoneConfig.class, BinderState.class,
		IndexNode.class, IndexingJournal.class, LdapConnectionConfig.class, Function.class
	};

	private String url = "jdbc:h2:mem:host;DB_CLOSE_DELAY=-1";
	private StandardServiceRegistry registry;
	private SessionFactory sessionFactory;

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void afterPropertiesSet() {
		registry = new StandardServiceRegistryBuilder()
				.applySetting(AvailableSettings.DRIVER, "org.h2.Driver")
				.applySetting(AvailableSettings.URL, url)
				.applySetting(AvailableSettings.USER, "sa")
				.applySetting(AvailableSettings.PASS, "")
				.applySetting(AvailableSettings.DIALECT, "org.hibernate.dialect.H2Dialect")
				.applySetting(AvailableSettings.HBM2DDL_AUTO, "create")
				.applySetting(AvailableSettings.POOL_SIZE, "10")
				.build();
		try {
			MetadataSources sources = new MetadataSources(registry);
			for (Class clazz : ENTITY_CLASSES)
				sources.addAnnotatedClass(clazz);
			sessionFactory = sources.getMetadataBuilder()
					.applyImplicitNamingStrategy(ImplicitNamingStrategyComponentPathImpl.INSTANCE)
					.build()
					.buildSessionFactory();
		} catch (RuntimeException e) {
			StandardServiceRegistryBuilder.destroy(registry);
			throw e;
		}
	}

	@Override
	public SessionFactory getObject() {
		return sessionFactory;
	}

	@Override
	public Class<?> getObjectType() {
		return SessionFactory.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	@Override
	public void destroy() {
		if (sessionFactory != null)
			sessionFactory.close();
		if (registry != null)
			StandardServiceRegistryBuilder.destroy(registry);
	}
}
