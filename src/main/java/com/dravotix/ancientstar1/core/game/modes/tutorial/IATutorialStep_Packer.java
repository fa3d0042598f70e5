package com.dravotix.ancientstar1.core.game.modes.tutorial;

import androidx.annotation.NonNull;
import com.dravotix.serialization.core.session.UnpackingSession;

import com.dravotix.serialization.core.session.PackingSession;
import com.dravotix.serialization.core.references.ReferencePointer;

/**
 * Packs and unpacks ATutorialStep values. fillData fills a step already made by instantiate and is
 * the only method declaring a checked exception.
 */
public interface IATutorialStep_Packer {
    @NonNull
    ATutorialStep instantiate(Object data, @NonNull UnpackingSession repo);

    void fillData(@NonNull ATutorialStep value, @NonNull UnpackingSession repo) throws Exception;

    @NonNull
    ReferencePointer pack(@NonNull ATutorialStep value, @NonNull PackingSession packer);

    @NonNull
    String typeName();

    @NonNull
    Class objType();
}
