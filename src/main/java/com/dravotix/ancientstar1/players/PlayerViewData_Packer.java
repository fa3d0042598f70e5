package com.dravotix.ancientstar1.players;

import com.dravotix.ancientstar1.core.util.Vector2_Packer;
import com.dravotix.serialization.core.session.PackingSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;

/**
 * Packs the fields of a PlayerViewData that ICustomPlayerData_Packer.unpack reads back. Found
 * through ServiceLoader (META-INF/services), so it needs the public no-argument constructor.
 */
public final class PlayerViewData_Packer {
    /** offset as [x, y] and zoom are left out when null; each read message is [key, index]. */
    public HashMap<String, Object> packOwnData(PlayerViewData obj, PackingSession session) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("offset", new Vector2_Packer().pack(obj.getOffset(), session));
        data.put("zoom", obj.getZoom());
        data.put("infoSheetRaised", obj.getInfoSheetRaised());
        List<List<Object>> messages = new ArrayList<>();
        for (Pair<?, ?> message : obj.getReadMessages()) {
            messages.add(Arrays.asList(message.getFirst(), message.getSecond()));
        }
        data.put("readMessages", messages);
        return data;
    }
}
