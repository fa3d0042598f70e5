/*
 * Contract for converting an ATutorialStep to and from serialized form. instantiate builds a step
 * from raw data, fillData populates a given step from the unpacking session and may throw, and
 * pack writes a step and returns a pointer to it. typeName and objType identify the handled type.
 */
package com.dravotix.ancientstar1.core.game.modes.tutorial;

import androidx.annotation.NonNull;
import com.dravotix.serialization.core.session.UnpackingSession;

import com.dravotix.serialization.core.session.PackingSession;
import com.dravotix.serialization.core.references.ReferencePointer;

public interface IATutorialStep_Packer {
    @NonNull
    ATutorialStep instantiate(Object data, @NonNull UnpackingSession session);

    void fillData(@NonNull ATutorialStep value, @NonNull UnpackingSession session) throws Exception;

    @NonNull
    ReferencePointer pack(@NonNull ATutorialStep value, @NonNull PackingSession session);

    @NonNull
    String typeName();

    @NonNull
    Class objType();
}
