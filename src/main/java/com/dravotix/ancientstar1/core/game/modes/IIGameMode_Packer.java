package com.dravotix.ancientstar1.core.game.modes;

import androidx.emoji2.text.MetadataRepo;

import com.google.android.gms.common.internal.zal;
import com.dravotix.serialization.core.references.ReferencePointer;

/**
 * pack takes a zal, while fillData and instantiate take a MetadataRepo; objType and typeName
 * identify the packed type.
 */
public interface IIGameMode_Packer {
	/** Creates and populates a reference with this type.*/
	ReferencePointer pack(IGameMode object, zal packer);
	Class objType();
	String typeName();
	
	/**
	 * Fills the data of the given instance.
	 */
	void fillData(IGameMode object, MetadataRepo packer) throws Exception;
	
	/**
	 * Creates an instance from the given state.
	 */
	IGameMode instantiate(Object state, MetadataRepo packer);
}
