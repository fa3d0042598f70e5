package com.dravotix.ancientstar1.core.game.modes;

import com.dravotix.serialization.core.session.UnpackingSession;

import com.dravotix.serialization.core.session.PackingSession;
import com.dravotix.serialization.core.references.ReferencePointer;

/**
 * pack takes a PackingSession, while fillData and instantiate take an UnpackingSession; objType and typeName
 * identify the packed type.
 */
public interface IIGameMode_Packer {
	/** Creates and populates a reference with this type.*/
	ReferencePointer pack(IGameMode object, PackingSession session);
	Class objType();
	String typeName();
	
	/**
	 * Fills the data of the given instance.
	 */
	void fillData(IGameMode object, UnpackingSession session) throws Exception;
	
	/**
	 * Creates an instance from the given state.
	 */
	IGameMode instantiate(Object state, UnpackingSession session);
}
