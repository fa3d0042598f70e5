/*
 * Serialization contract for IQubitSource values, with the same shape as the tutorial step packer.
 * instantiate creates a source from raw data, and fillData populates it without declaring checked
 * exceptions. pack returns a reference pointer, and typeName and objType identify the type.
 */
package com.dravotix.ancientstar1.core.metaprogression;

import androidx.annotation.NonNull;
import com.dravotix.serialization.core.session.UnpackingSession;

import com.dravotix.serialization.core.session.PackingSession;
import com.dravotix.serialization.core.references.ReferencePointer;

public interface IIQubitSource_Packer {
    @NonNull
    IQubitSource instantiate(Object data, @NonNull UnpackingSession repo);

    void fillData(@NonNull IQubitSource value, @NonNull UnpackingSession repo);

    @NonNull
    ReferencePointer pack(@NonNull IQubitSource value, @NonNull PackingSession packer);

    @NonNull
    String typeName();

    @NonNull
    Class objType();
}
