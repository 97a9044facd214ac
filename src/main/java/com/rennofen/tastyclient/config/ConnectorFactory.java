package com.rennofen.tastyclient.config;

import com.rennofen.tastyclient.connection.AbstractConnector;
import com.rennofen.tastyclient.connection.BasicRESTConnector;
import com.rennofen.tastyclient.connection.BinaryEntityConnector;
import com.rennofen.tastyclient.connection.Connector;
import com.rennofen.tastyclient.connection.SecurityRules;
import com.rennofen.tastyclient.model.BinaryEntity;
import com.rennofen.tastyclient.model.Entity;

/**
 * Factory for connectors.
 * By default, the factory uses {@link BasicRESTConnector} and {@link BinaryEntityConnector}
 * unless a ConnectorFactory class is specified.
 * It is even possible to secure the connections with an instance of {@link SecurityRules} :
 * the rules will be checked with a given url, and the securizer returned for
 * the url will be used in the connector.
 */
public class ConnectorFactory {

	/**
	 * Type of the connected entity. Text entities get a REST connector,
	 * multipart entities ({@link BinaryEntity}) get a {@link BinaryEntityConnector}.
	 */
	public enum EntityType {
		TEXT,  MULTIPART
	}
	
	private static ConnectorFactory _instance = null;
	
	private SecurityRules securityRules = null;
	
	protected ConnectorFactory(){		
	}
	
	/**
	 * Creates the default factory on first use, so callers never get null.
	 */
	public static ConnectorFactory instance(){
		_checkInstance();
		return _instance;		
	}
	
	/**
	 * Always builds the base class and ignores any configured factory class. Each call replaces
	 * the shared instance.
	 */
	public static ConnectorFactory initialize(){
		_instance = new ConnectorFactory();
		_instance.setSecurityRules(ContextConfiguration.getSecurityRules());
		return _instance;		
	}

	/**
	 * Settings are read from the static parameters of ContextConfiguration. The security rules are
	 * copied now, so later changes to SECURITY_RULES only apply after the next initialize.
	 */
	public static ConnectorFactory initialize(ContextConfiguration config){
		_instance = createFactory(ContextConfiguration.getConnectorFactoryClass());
		_instance.setSecurityRules(ContextConfiguration.getSecurityRules());
		return _instance;		
	}
	
	private static ConnectorFactory createFactory(String clazz){
		ConnectorFactory factory = null;
		// A null or empty name falls back to the base factory.
		if("".equals(clazz) || clazz == null){
			factory = new ConnectorFactory();
		}else{
			try {
				// The named class needs an accessible no-arg constructor and must extend
				// ConnectorFactory. Any failure, including a wrong type, becomes an
				// IllegalArgumentException.
				Class<?> factoryClass = Class.forName(clazz);
				factory = (ConnectorFactory) factoryClass.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException("Cannot instanciate factory class " + clazz, e);
			}
		}
		return factory;
	}
	
	private static void _checkInstance(){
		if(_instance == null)
			initialize();
	}
	
	public static Connector getConnector(String uri, EntityType type){
		_checkInstance();
		AbstractConnector c = null;
		// A null type throws NullPointerException here. The default branch returns null.
		switch (type) {
		case TEXT:
			c = _instance.getRESTConnector(uri);
			break;
		case MULTIPART:
			c = _instance.getBinaryEntityConnector(uri);
			break;
		default:
			break;
		}
		return c;
	}
	
	public static Connector getConnector(String uri, Entity e){
		_checkInstance();
		// A null entity gets the REST connector.
		if(e instanceof BinaryEntity)
			return  _instance.getBinaryEntityConnector(uri);
		else 
			return  _instance.getRESTConnector(uri);
	}
	
	protected BasicRESTConnector getRESTConnector(String uri){
		_checkInstance();
		// Subclasses override _getRESTConnector to supply their own REST connector. The binary
		// connector is always a plain BinaryEntityConnector.
		BasicRESTConnector c = _instance._getRESTConnector();
		SecurityRules rules = _instance.getSecurityRules();
		// A securizer is attached only when rules exist and claim this uri.
		if(rules != null && rules.needsSecurity(uri)){
			c.setSecurizer(rules.getSecurizer(uri));
		}
		return c;
	}
	
	protected BasicRESTConnector _getRESTConnector() {
		return new BasicRESTConnector();
	}
	
	protected BinaryEntityConnector getBinaryEntityConnector(String uri){
		_checkInstance();
		BinaryEntityConnector c = new BinaryEntityConnector();
		SecurityRules rules = _instance.getSecurityRules();
		if(rules != null && rules.needsSecurity(uri)){
			c.setSecurizer(rules.getSecurizer(uri));
		}
		return c;
	}

	public SecurityRules getSecurityRules() {
		return securityRules;
	}

	public void setSecurityRules(SecurityRules securityRules) {
		this.securityRules = securityRules;
	}
}
