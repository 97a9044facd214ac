/*
 * Implements the purchase data-access contract over a REST "purchase" resource through the tasty
 * client library. The constructor prepares a SecurityDAORest and a JSON Purchase serializer, and
 * each method then builds a fresh TastyModelResource on that serializer. Each method checks its
 * argument for null and then asks securityDAO.isLocallyStored(); if either check fails, no request
 * is made and the method returns null or an empty list. Any exception inside a request is logged
 * and rethrown as DAOException, so callers see one checked exception type.
 */
package com.rennofen.incitee.client.purchase.dao;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.incitee.client.security.dao.SecurityDAO;
import com.rennofen.incitee.client.security.dao.SecurityDAORest;
import com.rennofen.tastyclient.config.ContextConfiguration;
import com.rennofen.tastyclient.resources.Criterion;
import com.rennofen.tastyclient.resources.ModelResource;
import com.rennofen.tastyclient.resources.QueryDefinition;
import com.rennofen.tastyclient.resources.RelationCriterion;
import com.rennofen.tastyclient.resources.TastyModelResource;
import com.rennofen.tastyclient.security.SessionHolder;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.serializers.EntitySerializer;
import com.rennofen.tastyclient.serializers.SerializerFactory;
import com.rennofen.tastyclient.test.model.Purchase;
import com.rennofen.tastyclient.test.model.Shop;
import com.rennofen.tastyclient.test.serializers.PurchaseSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a rest service to manipulate Purchase object.
 */
public class PurchaseDAORest implements PurchaseDAO {

    /**
     * Static, so all instances share one serializer and each new instance replaces it; the methods
     * read it only when they build a resource.
     */
    private static EntitySerializer<Purchase> purchaseSerializer;
    private SessionHolder sessionHolder;
    private UserData userData;
    private SecurityDAO securityDAO;

    /**
     * Failures here are only logged at debug level, so the instance is still created with some
     * fields null. The fields are set in order, so a failure in SecurityDAORest leaves securityDAO
     * null, and each later method call then throws inside its try block and surfaces as
     * DAOException.
     */
    public PurchaseDAORest(Context context) {
        try {
            securityDAO = new SecurityDAORest(context);
            sessionHolder = SessionHolder.instance();
            userData = securityDAO.retrieveLocalUser();
            purchaseSerializer = ContextConfiguration.getSerializerFactory().getSerializer(Purchase.class, SerializerFactory
                    .EntityRepresentation.JSON);
        } catch (Exception e) {
            Log.d(PurchaseDAORest.class.getSimpleName(),"Error on constructor " + e.getMessage());
        }
    }

    /**
     * Posts the purchase and returns the same object the caller passed in, because the result of
     * post is not read. A null result means nothing was sent, either because the purchase was null
     * or because no user is stored locally.
     */
    @Override
    public Purchase doPurchase(Purchase purchase) throws DAOException {
        Purchase output = null;

        if (purchase != null) {
            try {
                if (securityDAO.isLocallyStored()) {
                    ModelResource<Purchase> modelResource = new TastyModelResource<>("purchase", purchaseSerializer);
                    modelResource.post(purchase, null);
                    output = purchase;
                }
            } catch (Exception e) {
                Log.e("PurchaseDAORest.doPurchase", "Error: " + e.getMessage());
                throw new DAOException(e);
            }
        }

        return output;
    }

    /**
     * Asks the server for purchases whose user relation has an id exactly equal to user.getId();
     * for example, a user with id 7 gives an EXACT filter on the user field's "id" with value 7. A
     * null user or no locally stored user returns the empty list created here without a request.
     */
    @Override
    public List<Purchase> retrieveUserPurchases(UserData user) throws DAOException {
        List<Purchase> output = new ArrayList<Purchase>();

        if (user != null) {
            try {
                if (securityDAO.isLocallyStored()) {
                    ModelResource<Purchase> modelResource = new TastyModelResource<>("purchase",
                            purchaseSerializer);

                    QueryDefinition queryDefinition = new QueryDefinition();
                    queryDefinition.addCriteria(new RelationCriterion(PurchaseSerializer.PurchaseScheme.USER.toString(), "id",
                            Criterion.OPERATOR.EXACT, user.getId()));
                    output = modelResource.getList(null, queryDefinition);
                }
            } catch (Exception e) {
                Log.e("PurchaseDAORest.retrieveUserPurchases", "Error: " + e.getMessage());
                throw new DAOException(e);
            }
        }

        return output;
    }

    /**
     * Same query shape as retrieveUserPurchases, but on the shop relation and matching
     * shop.getId() exactly; a null shop or no stored user gives the empty list instead of a
     * request.
     */
    @Override
    public List<Purchase> retrieveShopPurchases(Shop shop) throws DAOException {
        List<Purchase> output = new ArrayList<Purchase>();

        if (shop != null) {
            try {
                if (securityDAO.isLocallyStored()) {
                    ModelResource<Purchase> modelResource = new TastyModelResource<>("purchase",
                            purchaseSerializer);

                    QueryDefinition queryDefinition = new QueryDefinition();
                    queryDefinition.addCriteria(new RelationCriterion(PurchaseSerializer.PurchaseScheme.SHOP.toString(), "id",
                            Criterion.OPERATOR.EXACT, shop.getId()));
                    output = modelResource.getList(null, queryDefinition);
                }
            } catch (Exception e) {
                Log.e("PurchaseDAORest.retrieveShopPurchases", "Error: " + e.getMessage());
                throw new DAOException(e);
            }
        }

        return output;
    }

    /**
     * The state is set on the caller's object before put, so if put throws, that object still
     * holds CONFIRMED and the DAOException is the only sign of failure. Returns null without
     * touching the state when the purchase is null or no user is stored.
     */
    @Override
    public Purchase confirmPurchase(Purchase purchase) throws DAOException {
        Purchase output = null;

        if (purchase != null) {
            try {
                if (securityDAO.isLocallyStored()) {
                    ModelResource<Purchase> modelResource = new TastyModelResource<>("purchase",
                            purchaseSerializer);

                    purchase.setState(Purchase.PurchaseState.CONFIRMED);
                    modelResource.put(purchase, null);
                    output = purchase;
                }
            } catch (Exception e) {
                Log.e("PurchaseDAORest.confirmPurchase", "Error: " + e.getMessage());
                throw new DAOException(e);
            }
        }

        return output;
    }

    /**
     * Works like confirmPurchase with DISMISSED as the new state, and the state likewise stays set
     * on the passed object when put fails.
     */
    @Override
    public Purchase dismissPurchase(Purchase purchase) throws DAOException {
        Purchase output = null;

        if (purchase != null) {
            try {
                if (securityDAO.isLocallyStored()) {
                    ModelResource<Purchase> modelResource = new TastyModelResource<>("purchase",
                            purchaseSerializer);

                    purchase.setState(Purchase.PurchaseState.DISMISSED);
                    modelResource.put(purchase, null);
                    output = purchase;
                }
            } catch (Exception e) {
                Log.e("PurchaseDAORest.dismissPurchase", "Error: " + e.getMessage());
                throw new DAOException(e);
            }
        }

        return output;
    }

    /**
     * Works like confirmPurchase with CANCELED; a null purchase or no stored user returns null and
     * leaves the object's state unchanged.
     */
    @Override
    public Purchase cancelPurchase(Purchase purchase) throws DAOException {
        Purchase output = null;

        if (purchase != null) {
            try {
                if (securityDAO.isLocallyStored()) {
                    ModelResource<Purchase> modelResource = new TastyModelResource<>("purchase",
                            purchaseSerializer);

                    purchase.setState(Purchase.PurchaseState.CANCELED);
                    modelResource.put(purchase, null);
                    output = purchase;
                }
            } catch (Exception e) {
                Log.e("PurchaseDAORest.cancelPurchase", "Error: " + e.getMessage());
                throw new DAOException(e);
            }
        }

        return output;
    }
}
