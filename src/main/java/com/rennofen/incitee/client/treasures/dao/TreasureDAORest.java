/*
 * Fetches, cancels and reports treasures through a REST model-resource client, with JSON
 * serializers set up on construction. Every method first asks the security DAO whether credentials
 * are stored locally. When they are not, it returns a default (empty list, null or -1) without
 * contacting the server. Before each request it overwrites the process-wide SECURITY_RULES
 * parameter in ContextConfiguration, so all calls share that global setting. Any exception in a
 * request is logged and rethrown wrapped in DAOException.
 */
package com.rennofen.incitee.client.treasures.dao;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.incitee.client.security.dao.SecurityDAO;
import com.rennofen.incitee.client.security.dao.SecurityDAORest;
import com.rennofen.incitee.client.tastyclient.SecurityRulesImpl;
import com.rennofen.tastyclient.config.ContextConfiguration;
import com.rennofen.tastyclient.model.EntityId;
import com.rennofen.tastyclient.resources.Criterion;
import com.rennofen.tastyclient.resources.ModelResource;
import com.rennofen.tastyclient.resources.QueryDefinition;
import com.rennofen.tastyclient.resources.RelationCriterion;
import com.rennofen.tastyclient.resources.TastyModelResource;
import com.rennofen.tastyclient.security.SessionHolder;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.serializers.EntitySerializer;
import com.rennofen.tastyclient.serializers.SerializerFactory;
import com.rennofen.tastyclient.test.model.Report;
import com.rennofen.tastyclient.test.model.Shop;
import com.rennofen.tastyclient.test.model.Treasure;
import com.rennofen.tastyclient.test.serializers.TreasureSerializer;

import java.util.ArrayList;
import java.util.List;

public class TreasureDAORest implements TreasureDAO {

    /**
     * Static, so each constructor call reassigns it and every instance uses whichever serializer
     * was set last.
     */
    protected static EntitySerializer<Treasure> treasureSerializer;
    protected static EntitySerializer<Report>   reportSerializer;

    private SecurityDAO                         securityDAO;
    private SessionHolder                       sessionHolder;
    private UserData                            userData;

    /**
     * Catches every exception and only logs it, so the object is always created. Fields set before
     * the failing step keep their values and the rest stay null, and a null security DAO later
     * surfaces as DAOException once a method reaches its isLocallyStored check.
     */
    public TreasureDAORest(Context context) {
        try {
            this.securityDAO = new SecurityDAORest(context);
            this.sessionHolder = SessionHolder.instance();

            this.userData = this.securityDAO.retrieveLocalUser();

            treasureSerializer = ContextConfiguration.getSerializerFactory()
                    .getSerializer(Treasure.class,
                            SerializerFactory.EntityRepresentation.JSON);
            reportSerializer = ContextConfiguration.getSerializerFactory()
                    .getSerializer(Report.class,
                            SerializerFactory.EntityRepresentation.JSON);
        } catch (Exception e) {
            Log.d("TreasureDAORest", "Error on constructor " + e.getMessage());
        }
    }

    @Override
    public List<Treasure> retrieveTreasures(List<Criterion> criteria,
            int offset, int pagesize) throws DAOException {
        // Starts as an empty list so callers get an empty result, not null, when no request is
        // made.
        List<Treasure> output = new ArrayList<Treasure>();
        try {
            if (this.securityDAO.isLocallyStored()) {
                // Set per call rather than once in the constructor, so each request runs with
                // freshly created rules even if other code changed the parameter in between.
                ContextConfiguration.setParam("SECURITY_RULES",
                        new SecurityRulesImpl());

                ModelResource<Treasure> resource = new TastyModelResource<Treasure>(
                        "treasure", treasureSerializer);

                boolean criteriaAdded = false;
                QueryDefinition query = new QueryDefinition();
                query.setOffset(offset);
                query.setPagesize(pagesize);
                // With an empty criteria list no request is sent, so criteria empty, offset 0 and
                // pagesize 20 return an empty list without any network call. A null list throws
                // inside the try and becomes DAOException.
                if (criteria.size() > 0) {
                    criteriaAdded = true;
                    query.setCriteria(criteria);
                }

                if (criteriaAdded)
                    output = resource.getList(null, query);

            }
        } catch (Exception e) {
            Log.e("TreasureDAORest.retrieveTreasures",
                    "Error: " + e.getMessage());
            throw new DAOException(e);
        }
        return output;
    }

    @Override
    public Treasure retrieveTreasureById(String id) throws DAOException {
        Treasure output = null;

        // A null id skips the request and returns null, the same result as when credentials are
        // not stored.
        if (id != null) {
            try {
                if (this.securityDAO.isLocallyStored()) {
                    ContextConfiguration.setParam("SECURITY_RULES",
                            new SecurityRulesImpl());

                    ModelResource<Treasure> resource = new TastyModelResource<Treasure>(
                            "treasure", treasureSerializer);

                    output = resource.get(new EntityId(id), null);
                }
            } catch (Exception e) {
                Log.e("TreasureDAORest.retrieveTreasureById",
                        "Error: " + e.getMessage());
                throw new DAOException(e);
            }
        }
        return output;
    }

    @Override
    public int delete(Treasure treasure) throws DAOException {
        // Returns -1 for a null treasure or missing credentials and 0 after a PUT that did not
        // throw; note that inform uses 1 for success instead.
        int output = -1;
        if (treasure != null) {
            try {
                if (this.securityDAO.isLocallyStored()) {
                    ContextConfiguration.setParam("SECURITY_RULES",
                            new SecurityRulesImpl());

                    // Deletion is a soft cancel: the entity is sent with PUT to the treasure-sec
                    // resource rather than removed.
                    ModelResource<Treasure> updateResource = new TastyModelResource<Treasure>(
                            "treasure-sec", treasureSerializer);
                    // The caller's treasure is changed before the request, so it stays CANCELED
                    // even when the PUT throws.
                    treasure.setState(Treasure.TreasureState.CANCELED.value());
                    updateResource.put(treasure, null);
                    output = 0;
                }
            } catch (Exception e) {
                Log.e("TreasureDAORest.delete", "Error: " + e.getMessage());
                throw new DAOException(e);
            }
        }
        return output;
    }

    @Override
    public int inform(Report report) throws DAOException {
        // Returns -1 for a null report or missing credentials and 1 once the POST returns without
        // throwing.
        int output = -1;
        if (report != null) {
            try {
                if (this.securityDAO.isLocallyStored()) {
                    ContextConfiguration.setParam("SECURITY_RULES",
                            new SecurityRulesImpl());

                    ModelResource<Report> informResource = new TastyModelResource<Report>(
                            "report", reportSerializer);
                    informResource.post(report, null);
                    output = 1;
                }
            } catch (Exception e) {
                Log.e("TreasureDAORest.inform", "Error: " + e.getMessage());
                throw new DAOException(e);
            }
        }
        return output;
    }

    @Override
    public List<Treasure> retrieveShopTreasures(Shop shop)
            throws DAOException {
        List<Treasure> output = new ArrayList<Treasure>();

        // A null shop returns an empty list without checking credentials or contacting the server.
        if (shop == null) {
            return output;
        }

        try {
            if (this.securityDAO.isLocallyStored()) {

                ContextConfiguration.setParam("SECURITY_RULES",
                        new SecurityRulesImpl());

                ModelResource<Treasure> resource = new TastyModelResource<Treasure>(
                        "treasure", treasureSerializer);

                // only the first page of up to 100 treasures is fetched
                int OFFSET = 0;
                int PAGE_SIZE = 100;

                QueryDefinition query = new QueryDefinition();
                query.setOffset(OFFSET);
                query.setPagesize(PAGE_SIZE);

                // Filters through the relation named by the SHOP scheme entry, matching its id
                // field exactly against the shop's id.
                query.addCriteria(new RelationCriterion(
                        TreasureSerializer.TreasureScheme.SHOP.toString(), "id",
                        Criterion.OPERATOR.EXACT, shop.getId()));

                output = resource.getList(null, query);

            }
        } catch (Exception e) {
            Log.e("TreasureDAORest.retrieveShopTreasures",
                    "Error: " + e.getMessage());
            throw new DAOException(e);
        }
        return output;
    }

    @Override
    public List<Treasure> retrieveOwnedShopTreasures(Shop shop)
            throws DAOException {
        List<Treasure> output = new ArrayList<Treasure>();

        if (shop == null) {
            return output;
        }

        try {
            if (this.securityDAO.isLocallyStored()) {

                ContextConfiguration.setParam("SECURITY_RULES",
                        new SecurityRulesImpl());

                ModelResource<Treasure> resource = new TastyModelResource<Treasure>(
                        "treasure", treasureSerializer);

                // only the first page of up to 100 treasures is fetched
                int OFFSET = 0;
                int PAGE_SIZE = 100;

                QueryDefinition query = new QueryDefinition();
                query.setOffset(OFFSET);
                query.setPagesize(PAGE_SIZE);

                // Unlike retrieveShopTreasures, filters with a plain criterion on the shop field
                // instead of an exact relation match on its id.
                query.addCriteria(new Criterion("shop", shop.getId()));

                output = resource.getList(null, query);

            }
        } catch (Exception e) {
            Log.e("TreasureDAORest.retrieveShopTreasures",
                    "Error: " + e.getMessage());
            throw new DAOException(e);
        }
        return output;
    }
}
