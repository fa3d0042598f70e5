package com.dravotix.ancientstar1.core.players;

import com.dravotix.serialization.core.session.PackingSession;
import com.dravotix.serialization.core.session.UnpackingSession;

import java.util.HashMap;

/**
 * Converts custom player data to and from a Map
 */
public interface IICustomPlayerData_Packer {

    /**
     * Returns the type as a string written to the map of
     * {@link IICustomPlayerData_Packer#packOwnData(ICustomPlayerData, PackingSession)}
     */
    String typeName();

    /** Returns the Type instance which this packer supports */
    Class objType();

    /** Used externally to instantiate the custom player data */
    ICustomPlayerData instantiate(Object packedData, UnpackingSession session);

    /**
     * Fills in the data of custom player data created by
     * {@link IICustomPlayerData_Packer#instantiate(java.lang.Object, com.dravotix.serialization.core.session.UnpackingSession)}.
     */
    void fillData(ICustomPlayerData players, UnpackingSession session);

    /**
     * Packs the objects specific data to a HashMap
     */
    HashMap packOwnData(ICustomPlayerData obj, PackingSession session);
}
