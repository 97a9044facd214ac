package com.rennofen.tastyclient.test.model;

import com.rennofen.tastyclient.model.ModelEntity;
import com.rennofen.tastyclient.security.UserData;

import java.util.Date;

/**
 * Represents a purchase, along with its important information
 * 
 */
public class Purchase extends ModelEntity {
	/**
	 * user and customerUser are separate fields of the same type and are set independently.
	 */
	private UserData user;
	private Campaign campaign;
	private UserData customerUser;
	private Treasure treasure;
	private Shop shop;
	/**
	 * Boxed and Date fields stay null until set, so an unconfirmed purchase can have no
	 * confirmationDate.
	 */
	private Double value;
	private Date initDate;
	private Date confirmationDate;
	private Date dismissDate;
	private Date expirationDate;
	private PurchaseState state;
	private EarnedPoints earnedPoints;

	public UserData getUser() {
		return user;
	}

	public void setUser(UserData user) {
		this.user = user;
	}

	public UserData getCustomerUser() {
		return customerUser;
	}

	public void setCustomerUser(UserData customerUser) {
		this.customerUser = customerUser;
	}

	public Campaign getCampaign() {
		return campaign;
	}

	public void setCampaign(Campaign campaign) {
		this.campaign = campaign;
	}

	public Shop getShop() {
		return shop;
	}

	public void setShop(Shop shop) {
		this.shop = shop;
	}

	public Treasure getTreasure() {
		return treasure;
	}

	public void setTreasure(Treasure treasure) {
		this.treasure = treasure;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public Date getInitDate() {
		return initDate;
	}

	public void setInitDate(Date initDate) {
		this.initDate = initDate;
	}

	public Date getConfirmationDate() {
		return confirmationDate;
	}

	public void setConfirmationDate(Date confirmationDate) {
		this.confirmationDate = confirmationDate;
	}

	public Date getDismissDate() {
		return dismissDate;
	}

	public void setDismissDate(Date dismissDate) {
		this.dismissDate = dismissDate;
	}

	public PurchaseState getState() {
		return state;
	}

	public void setState(PurchaseState state) {
		this.state = state;
	}

	/**
	 * A purchase supplies no parent ids.
	 */
	@Override
	protected String[] parentIds() {
		return null;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public EarnedPoints getEarnedPoints() {
		return earnedPoints;
	}

	public void setEarnedPoints(EarnedPoints earnedPoints) {
		this.earnedPoints = earnedPoints;
	}

	/**
	 * Represents all the possible states that a Purchase can have.
	 * 
	 */
	public enum PurchaseState {
		/**
		 * Represents the state of a purchase that has just been initialized and
		 * contains some of its basic information.
		 * 
		 */
		INIT(1),
		/**
		 * Represents the state of a purchase that has been confirmed by the
		 * owner of the Treasure.
		 */
		CONFIRMED(2),
		/**
		 * Represents the state of a purchase that has been dismissed by the
		 * owner of the Treasure.
		 */
		DISMISSED(3),
		/**
		 * Represents the state of a purchase that has not been confirmed by the
		 * owner of a Treasure After a certain period of time. Once the purchase
		 * is expired, the only way to proceed with it is to renew it.
		 */
		EXPIRED(4),
		/**
		 * Represents the state of a purchase that has been revoked by the owner
		 * of a Treasure.
		 */
		CANCELED(5);

		/**
		 * Numeric code fixed per constant, independent of ordinal(); INIT is 1, not 0.
		 */
		private final int value;

		private PurchaseState(int value) {
			this.value = value;
		}

		/**
		 * Gets the state of a purchase given its number id
		 * 
		 * @param value
		 *            a number representing its state
		 * @return the state of a purchase given its number id
		 */
		public static PurchaseState getEnum(int value) {
			// Returns null for any number outside 1 to 5. The cases mirror the constructor codes,
			// so a new state needs a case here too.
			PurchaseState state = null;
			switch (value) {
			case 1: {
				state = INIT;
				break;
			}
			case 2: {
				state = CONFIRMED;
				break;
			}
			case 3: {
				state = DISMISSED;
				break;
			}
			case 4: {
				state = EXPIRED;
				break;
			}
			case 5: {
				state = CANCELED;
				break;
			}
			}

			return state;
		}

		/**
		 * Returns an integer representing the status of a Purchase.
		 * 
		 * @return an integer representing the status of a Purchase.
		 */
		public int value() {
			return value;
		}

		/**
		 * Prints the numeric code, so CONFIRMED gives "2" rather than its name; valueOf(String)
		 * still expects the name.
		 */
		@Override
		public String toString() {
			return String.valueOf(value);
		}
	}
}
