/*
 * Routes each media item to a media source whose data source factory is either the caching one or
 * the raw one. The choice is made per call by shouldCache, and a fresh DefaultMediaSourceFactory
 * is then built around the chosen data source factory. The three fields are set once in the
 * constructor and never change. The DRM and error-policy setters only check their argument for
 * null and do not store it.
 */
package app.kkj.com.player;

import android.content.Context;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import kotlin.OptIn;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * 媒体源工厂：按流类型决策是否接入 {@link MediaCache}。
 *
 * <p>决策规则：
 * <ul>
 *   <li>直播流（{@link MediaItem.LiveConfiguration#targetOffsetMs} != {@link C#TIME_UNSET}）→ 走非缓存工厂；</li>
 *   <li>无 localConfiguration，或推断类型为 {@link C#CONTENT_TYPE_OTHER} 的点播 → 走缓存工厂；</li>
 *   <li>其余类型 → 走非缓存工厂。</li>
 * </ul>
 *
 * <p>每次创建媒体源时新建一个 {@link DefaultMediaSourceFactory}，分别接入 cacheDataSourceFactory 或 rawDataSourceFactory。
 *
 * <p>DRM 与加载错误策略的设置被忽略。
 */
@OptIn(markerClass = UnstableApi.class)
public final class CachingMediaSourceFactory implements MediaSource.Factory {

    /**
     * Handed to every DefaultMediaSourceFactory built in createMediaSource.
     */
    @NotNull
    private final Context context;

    /**
     * Used only for items that shouldCache accepts.
     */
    @NotNull
    private final CacheDataSource.Factory cacheDataSourceFactory;

    /**
     * Used for live items and for adaptive formats such as HLS, DASH or SmoothStreaming.
     */
    @NotNull
    private final DataSource.Factory rawDataSourceFactory;

    public CachingMediaSourceFactory(@NotNull Context context,
                                     @NotNull CacheDataSource.Factory cacheDataSourceFactory,
                                     @NotNull DataSource.Factory rawDataSourceFactory) {
        // Each check fails fast with an exception naming the null parameter, before any field is
        // assigned.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(cacheDataSourceFactory, "cacheDataSourceFactory");
        Intrinsics.checkNotNullParameter(rawDataSourceFactory, "rawDataSourceFactory");
        this.context = context;
        this.cacheDataSourceFactory = cacheDataSourceFactory;
        this.rawDataSourceFactory = rawDataSourceFactory;
    }

    private final boolean shouldCache(MediaItem mediaItem) {
        // 直播流：targetOffsetMs 已设置，不应被 SimpleCache 缓存（每段都是新内容）。
        // 点播：targetOffsetMs = TIME_UNSET。
        if (mediaItem.liveConfiguration.targetOffsetMs != C.TIME_UNSET) {
            return false;
        }
        MediaItem.LocalConfiguration config = mediaItem.localConfiguration;
        if (config == null) {
            // 无 localConfiguration 时按点播处理，缓存。
            return true;
        }
        // An explicit MIME type wins over the URI extension. For example, "v.mp4" with no MIME
        // type infers CONTENT_TYPE_OTHER and is cached, while "list.m3u8" infers CONTENT_TYPE_HLS
        // and is read raw.
        int type = Util.inferContentTypeForUriAndMimeType(config.uri, config.mimeType);
        // 仅普通 progressive（mp4/flv 等，C.CONTENT_TYPE_OTHER）走缓存。
        return type == C.CONTENT_TYPE_OTHER;
    }

    @NotNull
    @Override
    public MediaSource createMediaSource(@NotNull MediaItem mediaItem) {
        Intrinsics.checkNotNullParameter(mediaItem, "mediaItem");
        // Because a new factory is built on each call, no per-factory setting carries over between
        // items.
        if (shouldCache(mediaItem)) {
            return new DefaultMediaSourceFactory(context)
                    .setDataSourceFactory(cacheDataSourceFactory)
                    .createMediaSource(mediaItem);
        }
        return new DefaultMediaSourceFactory(context)
                .setDataSourceFactory(rawDataSourceFactory)
                .createMediaSource(mediaItem);
    }

    @NotNull
    @Override
    public int[] getSupportedTypes() {
        // Reports no content types at all, whatever the two data source factories could serve.
        return new int[0];
    }

    @NotNull
    @Override
    public MediaSource.Factory setDrmSessionManagerProvider(@NotNull DrmSessionManagerProvider drmSessionManagerProvider) {
        Intrinsics.checkNotNullParameter(drmSessionManagerProvider, "drmSessionManagerProvider");
        // The provider is dropped here, so sources later built in createMediaSource never receive
        // it.
        return this;
    }

    @NotNull
    @Override
    public MediaSource.Factory setLoadErrorHandlingPolicy(@NotNull LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
        Intrinsics.checkNotNullParameter(loadErrorHandlingPolicy, "loadErrorHandlingPolicy");
        // 策略被忽略，直接回传自身。
        return this;
    }
}
