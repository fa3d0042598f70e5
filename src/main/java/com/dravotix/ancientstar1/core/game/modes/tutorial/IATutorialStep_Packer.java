package com.dravotix.ancientstar1.core.game.modes.tutorial;

import androidx.annotation.NonNull;
import androidx.emoji2.text.MetadataRepo;

import com.google.android.gms.common.internal.zal;
import com.dravotix.serialization.core.references.ReferencePointer;

/**
 * Packs and unpacks ATutorialStep values. fillData fills a step already made by instantiate and is
 * the only method declaring a checked exception.
 */
public interface IATutorialStep_Packer {
    @NonNull
    ATutorialStep instantiate(Object data, @NonNull MetadataRepo repo);

    void fillData(@NonNull ATutorialStep value, @NonNull MetadataRepo repo) throws Exception;

    @NonNull
    ReferencePointer pack(@NonNull ATutorialStep value, @NonNull zal packer);

    @NonNull
    String typeName();

    @NonNull
    Class objType();
}
