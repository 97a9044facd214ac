package com.rennofen.tastyclient.config;

import com.rennofen.tastyclient.connection.SecurityRules;
import com.rennofen.tastyclient.serializers.SerializerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration of this library.
 */
public class ContextConfiguration {
	
	/**
	 * Rules for securing url connections : {@link SecurityRules}
	 */
	public static final String SECURITY_RULES = "SECURITY_RULES";
	/**
	 * Factory for serializers : {@link SerializerFactory}
	 */
	public static final String SERIALIZER_FACTORY = "SERIALIZER_FACTORY";
	/**
	 * Factory for connectors : {@link ConnectorFactory}
	 */
	public static final String CONNECTOR_FACTORY = "CONNECTOR_FACTORY";
	
	/**
	 * Fully qualified name of ConnectorFactory itself.
	 */
	public static final String DEFAULT_CONN_FACTORY = "com.rennofen.tastyclient.config.ConnectorFactory";
	
	/**
	 * Shared static store behind every getter. A missing key reads as null. A value of the wrong
	 * type for its key fails with ClassCastException in the getter.
	 */
	private static Map<String, Object> parameters = new HashMap<String, Object>();
	
	private ContextConfiguration(){
		
	}
	
	/**
	 * Get the {@link SerializerFactory} for this context
	 */
	public static SerializerFactory getSerializerFactory(){
		return (SerializerFactory) parameters.get(SERIALIZER_FACTORY);
	}
	/**
	 * Get {@link SecurityRules} for this context
	 */
	public static SecurityRules getSecurityRules() {
		return (SecurityRules) parameters.get(SECURITY_RULES);
	}
	/**
	 * Get {@link ConnectorFactory} class for this context
	 */
	public static String getConnectorFactoryClass() {
		return (String) parameters.get(CONNECTOR_FACTORY);
	}

	public static void setParam(String key, Object o){
		parameters.put(key, o);
	}
	
	/**
	 * The returned object holds no state. All settings live in the static map.
	 */
	public static ContextConfiguration config(){
		return new ContextConfiguration();
	}
}
