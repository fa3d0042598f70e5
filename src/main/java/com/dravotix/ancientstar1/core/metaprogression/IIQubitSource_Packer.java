package com.dravotix.ancientstar1.core.metaprogression;

import androidx.annotation.NonNull;
import androidx.emoji2.text.MetadataRepo;

import com.google.android.gms.common.internal.zal;
import com.dravotix.serialization.core.references.ReferencePointer;

/**
 * Packing contract for IQubitSource. Unlike the tutorial step packer, fillData here declares no
 * checked exception.
 */
public interface IIQubitSource_Packer {
    @NonNull
    IQubitSource instantiate(Object data, @NonNull MetadataRepo repo);

    void fillData(@NonNull IQubitSource value, @NonNull MetadataRepo repo);

    @NonNull
    ReferencePointer pack(@NonNull IQubitSource value, @NonNull zal packer);

    @NonNull
    String typeName();

    @NonNull
    Class objType();
}
