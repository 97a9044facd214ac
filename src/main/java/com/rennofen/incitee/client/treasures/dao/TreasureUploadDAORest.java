/*
 * Uploads treasure images as multipart POSTs and publishes treasure records through the REST
 * model-resource client. Besides loading the local user and a static JSON serializer, the
 * constructor registers the Android connector factory in the global ContextConfiguration and
 * initializes ConnectorFactory, which uploadImage needs before asking for a connector. Uploads run
 * only when a local user was loaded and credentials are stored locally; otherwise they return null
 * or false without a request. The modify and copy variants delegate unchanged to the plain
 * methods.
 */
package com.rennofen.incitee.client.treasures.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.incitee.client.security.dao.SecurityDAO;
import com.rennofen.incitee.client.security.dao.SecurityDAORest;
import com.rennofen.incitee.client.tastyclient.SecurityRulesImpl;
import com.rennofen.incitee.connector.BinaryMapEntity;
import com.rennofen.tastyclient.config.ConnectorFactory;
import com.rennofen.tastyclient.config.ContextConfiguration;
import com.rennofen.tastyclient.connection.Connector;
import com.rennofen.tastyclient.connection.Response;
import com.rennofen.tastyclient.model.EntityId;
import com.rennofen.tastyclient.resolvers.DefaultURIResolver;
import com.rennofen.tastyclient.resources.ModelResource;
import com.rennofen.tastyclient.resources.TastyModelResource;
import com.rennofen.tastyclient.security.SessionHolder;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.serializers.EntitySerializer;
import com.rennofen.tastyclient.serializers.SerializerFactory;
import com.rennofen.tastyclient.test.model.Treasure;

public class TreasureUploadDAORest implements TreasureUploadDAO {

    protected static EntitySerializer<Treasure> treasureSerializer;
    private SecurityDAO                         securityDAO;
    private SessionHolder                       sessionHolder;
    private UserData                            userData;

    /**
     * Swallows every exception after logging it, so a failed construction leaves later fields
     * null, and a null userData then makes every upload return its default without a request.
     */
    public TreasureUploadDAORest(Context context) {
        try {
            this.securityDAO = new SecurityDAORest(context);
            this.sessionHolder = SessionHolder.instance();

            this.userData = this.securityDAO.retrieveLocalUser();

            treasureSerializer = ContextConfiguration.getSerializerFactory()
                    .getSerializer(Treasure.class,
                            SerializerFactory.EntityRepresentation.JSON);
            // Set before initialize so the configuration passed to it already contains this
            // connector factory class name.
            ContextConfiguration
                    .setParam(
                            "CONNECTOR_FACTORY",
                            "com.rennofen.incitee.connector.AndroidConnectorFactory");
            ConnectorFactory.initialize(ContextConfiguration.config());
        } catch (Exception e) {
            Log.d("TreasureUploadDAORest", "Error on constructor " + e.getMessage());
        }
    }

    @Override
    public String uploadImage(String path, Bitmap image) throws DAOException {

        String output = null;

        // A null bitmap, or no local user loaded at construction, returns null without sending
        // anything.
        if (userData != null && image != null) {
            try {
                if (this.securityDAO.isLocallyStored()) {

                    ContextConfiguration.setParam("SECURITY_RULES",
                            new SecurityRulesImpl());

					BinaryMapEntity bEntity = new BinaryMapEntity();
					// The same path is used as both file name and title.
					bEntity.setFileName(path);
					bEntity.setTitle(path);
					bEntity.setContent(image);

					// Resolves the base URI of the treasure-image resource and posts straight to
					// it with a multipart connector, bypassing the model-resource layer.
					String uri = new DefaultURIResolver()
							.resolveBaseURI("treasure-image", false);
					Connector connector = ConnectorFactory.getConnector(uri,
							ConnectorFactory.EntityType.MULTIPART);

					Response response = connector.execute(
							Connector.HTTP_METHOD.POST, uri, bEntity);
					
					// The method's result is the location string taken from the response.
					output = response.getLocation();

                }
            } catch (Exception e) {
                Log.e("TreasureUploadDAORest.uploadImage",
                        "Error: " + e.getMessage());
                throw new DAOException(e);
            }
        }

        return output;
    }

    @Override
    public boolean uploadTreasure(Treasure treasure) throws DAOException {

		boolean output = false;

		if (userData != null && treasure != null) {
			try {
				if (this.securityDAO.isLocallyStored()) {

					ContextConfiguration.setParam("SECURITY_RULES", new SecurityRulesImpl());

					ModelResource<Treasure> updateResource;
					updateResource = new TastyModelResource<Treasure>("treasure-sec", treasureSerializer);

					// The caller's treasure is overwritten with a fixed id and the published state
					// before the POST, so these changes remain even if the request fails.
					String newTreasureId = "9999";
					treasure.setId(new EntityId(newTreasureId));
					treasure.setState(Treasure.TreasureState.PUBLISHED.value());
					updateResource.post(treasure, null);
					output = true;
				}
			} catch (Exception e) {
				Log.e("TreasureUploadDAORest.uploadImage", "Error: " + e.getMessage());
				throw new DAOException(e);
			}
			// True only when the POST went out and nothing threw; false when isLocallyStored was false.
		}
		return output;
    }

    @Override
    public String uploadImageModify(String path, Bitmap image)
            throws DAOException {
        // Modify sends exactly the same request as a new image upload, with no separate endpoint.
        return this.uploadImage(path, image);
    }

    @Override
    public boolean uploadTreasureModify(Treasure treasure) throws DAOException {
        // Same request as a new upload, including the fixed id and published state.
        return this.uploadTreasure(treasure);
    }

    @Override
    public String uploadImageCopy(String path, Bitmap image)
            throws DAOException {
        return this.uploadImage(path, image);
    }

    @Override
    public boolean uploadTreasureCopy(Treasure treasure) throws DAOException {
        return this.uploadTreasure(treasure);
    }
}
