package com.dravotix.ancientstar1.game;

import androidx.core.content.FileProvider;

/**
 * {@link FileProvider} subclass for providing URIs to save files.
 */
public final class SaveFileProvider extends FileProvider {
}
