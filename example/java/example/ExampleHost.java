package example;

import java.io.IOException;

import org.kablink.teaming.context.request.RequestContextUtil;
import org.kablink.teaming.dao.ProfileDao;
import org.kablink.teaming.domain.User;
import org.kablink.teaming.util.SZoneConfig;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Does the host's part: loads host-context.xml, sets the request context to the default zone's
 * admin, lists the started services, runs until standard input ends, then closes the context.
 */
public class ExampleHost {
	private static ClassPathXmlApplicationContext context;

	/** The running context, started on the first call; the calling thread runs as the default zone's admin. */
	public static synchronized ClassPathXmlApplicationContext start() {
		if (context == null || !context.isActive()) {
			context = new ClassPathXmlApplicationContext(new String[] { "host-context.xml" }, false) {
				// Spring 3.0 cannot read constructor parameter names from Java 17 class files: match constructor-args by index and type.
				@Override
				protected void customizeBeanFactory(DefaultListableBeanFactory beanFactory) {
					super.customizeBeanFactory(beanFactory);
					beanFactory.setParameterNameDiscoverer(null);
				}
			};
			context.refresh();
		}
		String zoneName = SZoneConfig.getDefaultZoneName();
		User admin = context.getBean("profileDao", ProfileDao.class).findUserByName(SZoneConfig.getAdminUserName(zoneName), zoneName);
		RequestContextUtil.setThreadContext(admin).resolve().setZoneName(zoneName);
		return context;
	}

	public static void main(String[] args) throws IOException {
		ClassPathXmlApplicationContext ctx = start();
		for (String name : ctx.getBeanDefinitionNames())
			System.out.println("started " + name + ": " + ctx.getType(name).getName());
		System.out.println("running; end standard input to stop");
		while (System.in.read() != -1) {
		}
		ctx.close();
		System.out.println("stopped");
	}
}
