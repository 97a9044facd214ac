/*
 * Maps each model class to the serializer used for it, building one shared static map when the
 * class loads and answering lookups from it. Several serializers get related serializers for
 * nested fields, and most of those are taken from the map itself. That makes the registration
 * order in initialize matter: a serializer must be put before any init method that reads it. Every
 * factory instance reads the same map, and the constructor sets nothing.
 */
package com.rennofen.incitee.client.tastyclient;

import com.rennofen.tastyclient.model.Entity;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.serializers.EntitySerializer;
import com.rennofen.tastyclient.serializers.SerializerFactory;
import com.rennofen.tastyclient.test.model.Badge;
import com.rennofen.tastyclient.test.model.Campaign;
import com.rennofen.tastyclient.test.model.Category;
import com.rennofen.tastyclient.test.model.Customer;
import com.rennofen.tastyclient.test.model.EarnedPoints;
import com.rennofen.tastyclient.test.model.LoyaltyCard;
import com.rennofen.tastyclient.test.model.Notification;
import com.rennofen.tastyclient.test.model.Promotion;
import com.rennofen.tastyclient.test.model.Purchase;
import com.rennofen.tastyclient.test.model.Report;
import com.rennofen.tastyclient.test.model.Shop;
import com.rennofen.tastyclient.test.model.Treasure;
import com.rennofen.tastyclient.test.model.Vote;
import com.rennofen.tastyclient.test.serializers.BadgeSerializer;
import com.rennofen.tastyclient.test.serializers.CampaignSerializer;
import com.rennofen.tastyclient.test.serializers.CategorySerializer;
import com.rennofen.tastyclient.test.serializers.CustomerSerializer;
import com.rennofen.tastyclient.test.serializers.EarnedPointsSerializer;
import com.rennofen.tastyclient.test.serializers.LoyaltyCardSerializer;
import com.rennofen.tastyclient.test.serializers.NotificationSerializer;
import com.rennofen.tastyclient.test.serializers.PromotionSerializer;
import com.rennofen.tastyclient.test.serializers.PurchaseSerializer;
import com.rennofen.tastyclient.test.serializers.ReportSerializer;
import com.rennofen.tastyclient.test.serializers.ShopSerializer;
import com.rennofen.tastyclient.test.serializers.TreasureSerializer;
import com.rennofen.tastyclient.test.serializers.UserDataSerializer;
import com.rennofen.tastyclient.test.serializers.VoteSerializer;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of the {@link SerializerFactory}. You should use this factory to retrieve
 * your {@link EntitySerializer}.
 *
 */
public class SerializerFactoryImpl implements SerializerFactory {

    /**
     * Map that holds, for each class, its serializer
     */
    private static Map<Class, EntitySerializer> _serializers = null;

    // Initialize the attribute
    static {
        // Runs once at class load, so the map is filled before any getSerializer call can reach
        // it.
        initialize();
    }

    public SerializerFactoryImpl(){
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <E extends Entity> EntitySerializer<E> getSerializer(Class<E> entityClazz, EntityRepresentation representation) {

        // The lookup uses the exact Class as its key, so a subclass of a registered entity is not
        // matched and throws here; the representation argument plays no part in the choice.
        if (!_serializers.containsKey(entityClazz)){
            throw new IllegalArgumentException("No serializer found for class "+entityClazz.getName());
        }

        // The raw map value is returned as EntitySerializer<E> without a checked cast, so every
        // caller shares the same instance.
        return _serializers.get(entityClazz);
    }

    /**
     * Initializes all the different serializers that you want to be available
     */
    private static void initialize(){

         // IMPORTANT:
        // each time you add/update a serializer, you have to verify if some entity references it,
        // so that it uses it.

        _serializers = new HashMap<Class, EntitySerializer>();

        _serializers.put(Customer.class, new CustomerSerializer());
        _serializers.put(Shop.class, new ShopSerializer());
        _serializers.put(UserData.class, new UserDataSerializer());

        // Treasure is registered before Report and Purchase, whose init methods fetch it from the
        // map.
        _serializers.put(Treasure.class, initTreasureSerializer());
        _serializers.put(Vote.class, new VoteSerializer());
        _serializers.put(Promotion.class, new PromotionSerializer());
        _serializers.put(Notification.class, new NotificationSerializer());
        // Report needs Treasure and Shop already in the map, and both are put above.
        _serializers.put(Report.class, initReportSerializer());
        _serializers.put(Badge.class, new BadgeSerializer());
        _serializers.put(Campaign.class, new CampaignSerializer());
        _serializers.put(Category.class, new CategorySerializer());
        // Badge and Campaign are put just above, because this init method reads both.
        _serializers.put(LoyaltyCard.class, initLoyaltyCardSerializer());
        _serializers.put(EarnedPoints.class, initEarnedPointsSerializer());
        // Purchase comes last because it reads UserData, Campaign, Treasure, Shop and EarnedPoints
        // from the map; moving it earlier would hand null to setRelatedSerializer for any of them
        // not yet put.
        _serializers.put(Purchase.class, initPurchaseSerializer());

    }

    private static TreasureSerializer initTreasureSerializer(){
        TreasureSerializer treasureSerializer = new TreasureSerializer();
        // The related serializers here are new instances rather than the ones held in the map, so
        // Treasure's nested user, shop, category and promo fields use their own separate
        // serializer objects.
        treasureSerializer.setRelatedSerializer("user", new UserDataSerializer());
        treasureSerializer.setRelatedSerializer("shop", new ShopSerializer());
        treasureSerializer.setRelatedSerializer("category", new CategorySerializer());
        treasureSerializer.setRelatedSerializer("promo", new PromotionSerializer());
        return treasureSerializer;
    }

    private static ReportSerializer initReportSerializer(){
        ReportSerializer reportSerializer = new ReportSerializer();
        // HashMap.get returns null for a class not yet put, which is why this must run after
        // Treasure and Shop are registered.
        reportSerializer.setRelatedSerializer("treasure", _serializers.get(Treasure.class));
        reportSerializer.setRelatedSerializer("shop", _serializers.get(Shop.class));
        return reportSerializer;
    }

    private static LoyaltyCardSerializer initLoyaltyCardSerializer(){
        LoyaltyCardSerializer ser = new LoyaltyCardSerializer();
        ser.setRelatedSerializer("badge", _serializers.get(Badge.class));
        ser.setRelatedSerializer("campaign", _serializers.get(Campaign.class));
        return ser;
    }

    private static PurchaseSerializer initPurchaseSerializer(){
        PurchaseSerializer ser = new PurchaseSerializer();
        ser.setRelatedSerializer("userData", _serializers.get(UserData.class));
        ser.setRelatedSerializer("campaign", _serializers.get(Campaign.class));
        ser.setRelatedSerializer("treasure", _serializers.get(Treasure.class));
        ser.setRelatedSerializer("shop", _serializers.get(Shop.class));
        ser.setRelatedSerializer("earnedPoints", _serializers.get(EarnedPoints.class));
        return ser;
    }

    private static EarnedPointsSerializer initEarnedPointsSerializer(){
        EarnedPointsSerializer ser = new EarnedPointsSerializer();
        // Reads Badge from the map, so EarnedPoints must be registered after Badge, as it is.
        ser.setRelatedSerializer("badge", _serializers.get(Badge.class));
        return ser;
    }
}
