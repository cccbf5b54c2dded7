package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream.MediaStreamListener;

import java.io.File;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * MediaCache is responsible for caching media files.
 *
 * It provides methods to download and check cached media files.
 */
public interface MediaCache {

    /**
     * Downloads url into file under key. The progress listener may be null, and the outcome is a
     * MediaDownload.Result.
     */
    @Nullable
    Object downloadMedia(
        @NotNull
        String url,
        @NotNull
        File file,
        @NotNull
        String key,
        @Nullable
        MediaStreamListener mediaStreamProgressListener,
        @NotNull
        Continuation<? super MediaDownload.Result> continuation
    );

    /**
     * Both checks take the target file, so a file can be checked without downloading it again.
     */
    boolean isCached(@NotNull File file);

    boolean isPlayable(@NotNull File file);
}
