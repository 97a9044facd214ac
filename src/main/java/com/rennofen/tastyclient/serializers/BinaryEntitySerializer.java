/*
 * Carries raw response text as the byte content of a BinaryEntity and back again, converting
 * single entities only. The list, patch, paging, id and JSON operations all throw
 * UnsupportedOperationException, and related serializers are ignored.
 */
package com.rennofen.tastyclient.serializers;

import com.rennofen.tastyclient.model.BinaryEntity;
import com.rennofen.tastyclient.model.EntityId;
import com.rennofen.tastyclient.resources.ResultSetInfo;

import java.util.List;

import org.json.JSONObject;

public class BinaryEntitySerializer implements EntitySerializer<BinaryEntity> {

	@Override
	public BinaryEntity getEntity(String str) {
		BinaryEntity b=new BinaryEntity();
		// getBytes here and new String in serialize both use the platform default charset, so text
		// survives the round trip only under the same default.
		b.setContent(str.getBytes());
		
		return b;
	}

	@Override
	public List<BinaryEntity> getEntityList(String str) {
		
		throw new UnsupportedOperationException();
	}


	@Override
	public ResultSetInfo getResultInfo(String str) {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public String serialize(BinaryEntity o) {
		return new String(o.getContent());
	}

	@Override
	public String serializeList(List<BinaryEntity> lst) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String serializePatchList(List<BinaryEntity> lst2Update,
			List<BinaryEntity> lst2Delete) {
		throw new UnsupportedOperationException();
	}

	@Override
	public EntityId getIdFromLocation(String location) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setRelatedSerializer(String serializerKey,
			EntitySerializer serializer) {
		// Binary content has no related serializers
	}

	@Override
	public JSONObject serialize2JSON(BinaryEntity o) {
		throw new UnsupportedOperationException("This type of serializer doesn't support JSON");
	}

}
