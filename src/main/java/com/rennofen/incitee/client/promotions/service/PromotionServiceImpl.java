/*
 * Fetches a shop's promotions through a REST-backed DAO built from the given Context, and scans a
 * promotion list for one fixed id. DAO failures reach callers only as ServiceException.
 */
package com.rennofen.incitee.client.promotions.service;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.incitee.client.promotions.dao.PromotionDAO;
import com.rennofen.incitee.client.promotions.dao.PromotionDAORest;
import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.tastyclient.test.model.Promotion;
import com.rennofen.tastyclient.test.model.Shop;

import java.util.ArrayList;
import java.util.List;

public class PromotionServiceImpl implements PromotionService {
	private final Context context;
	private final PromotionDAO promotionDAO;

	public PromotionServiceImpl(final Context context) {
		this.context = context;
		// The DAO is built once per service instance, so every call goes through this same DAO.
		this.promotionDAO = new PromotionDAORest(context);
	}

	@Override
	public List<Promotion> getShopPromotions(Shop shop) throws ServiceException {
		List<Promotion> promotions = new ArrayList<Promotion>();
		Log.d("PromotionServiceImpl.getShopPromotions","init");
		
		// A null shop skips the DAO and returns an empty list rather than null.
		if (shop==null) return promotions;
		
		try {
			promotions = promotionDAO.getShopPromotions(shop);
		} catch (DAOException daoe) {
			Log.e("PromotionServiceImpl.getShopPromotions","Error "+daoe.getMessage());
			// The DAOException is kept as the cause; the "end" log line is skipped on this path.
			throw new ServiceException(daoe);
		}
		
		Log.d("PromotionServiceImpl.getShopPromotions","end");
		return promotions;
	}

	@Override
	public boolean hasSEI(List<Promotion> promotions) {
		boolean hasSEI = false;
		
		// A null or empty list is answered with false before any iteration.
		if (promotions==null || promotions.size() == 0) return false;
		for (Promotion promotion: promotions) {
			// The literal comes first so a null id gives false instead of throwing; the break
			// stops at the first matching promotion.
			if ("2".equalsIgnoreCase(promotion.getId())) {
				hasSEI = true;
				break;
			}
		}
		
		return hasSEI;
	}

}
