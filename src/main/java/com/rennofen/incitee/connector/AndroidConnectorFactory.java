/*
 * Keeps a static ConnectorFactory singleton and builds a BinaryMapEntityConnector for each
 * platform URI, attaching a securizer when the singleton's SecurityRules call for one.
 * initialize() creates a plain AndroidConnectorFactory, while initialize(config) creates the class
 * named by ContextConfiguration through reflection. Both copy the security rules from
 * ContextConfiguration into the new instance. getBinaryEntityConnector calls initialize() lazily
 * when neither has run yet.
 */
package com.rennofen.incitee.connector;

import com.rennofen.tastyclient.config.ConnectorFactory;
import com.rennofen.tastyclient.config.ContextConfiguration;
import com.rennofen.tastyclient.connection.BinaryEntityConnector;
import com.rennofen.tastyclient.connection.SecurityRules;

public class AndroidConnectorFactory extends ConnectorFactory
{
	private static ConnectorFactory _instance = null;

	private final SecurityRules securityRules = null;

	public static ConnectorFactory initialize()
	{

		_instance = new AndroidConnectorFactory();
		_instance.setSecurityRules(ContextConfiguration.getSecurityRules());

		return _instance;
	}

	public static ConnectorFactory initialize(ContextConfiguration config)
	{
		// The class name comes from the static ContextConfiguration getter.
		_instance = createFactory(ContextConfiguration.getConnectorFactoryClass());
		_instance.setSecurityRules(ContextConfiguration.getSecurityRules());

		return _instance;
	}

	public enum EntityType
	{
		TEXT, MULTIPART
	}

	private static ConnectorFactory createFactory(String clazz)
	{
		AndroidConnectorFactory factory;

		// A null or empty class name falls back to a plain AndroidConnectorFactory;
		// "".equals(null) is false, so null reaches the else branch as well.
		if (!"".equals(clazz) && clazz != null)
		{
			try
			{
				Class<?> factoryClass = Class.forName(clazz);
				// The named class needs a public no-argument constructor and must be an
				// AndroidConnectorFactory; otherwise the reflection or cast exception is wrapped
				// in an IllegalArgumentException.
				factory = (AndroidConnectorFactory) factoryClass.newInstance();
			}
			catch (Exception e)
			{
				throw new IllegalArgumentException("Cannot instanciate factory class " + clazz, e);
			}
		}
		else
		{
			factory = new AndroidConnectorFactory();
		}

		return factory;
	}

	private static void _checkInstance()
	{
		// Lazy start: without an earlier initialize call, the no-argument initialize runs here.
		if (_instance == null) initialize();
	}

	@Override
	protected BinaryEntityConnector getBinaryEntityConnector(String platFormURI)
	{
		_checkInstance();

		BinaryMapEntityConnector c = new BinaryMapEntityConnector();

		// Rules are read from the singleton, not from this instance.
		SecurityRules security = _instance.getSecurityRules();
		if (security != null && security.needsSecurity(platFormURI))
		{
			c.setSecurizer(security.getSecurizer(platFormURI));
		}

		return c;
	}
}
