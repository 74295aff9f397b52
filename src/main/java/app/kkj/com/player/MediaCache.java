package app.kkj.com.player;

import android.content.Context;

import androidx.media3.common.util.UnstableApi;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import java.io.File;

import kotlin.OptIn;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 项目级音视频流媒体缓存入口，持有 {@link SimpleCache} 单例。
 *
 * <p>是否缓存某个流由 {@link CachingMediaSourceFactory} 判定，直播流不缓存。
 *
 * <p>缓存目录：{@code context.cacheDir} 下的 {@code exo_media_cache}。
 *
 * <p>配额：{@link #MAX_CACHE_BYTES} = {@code 300 × 1024 × 1024 L}，用
 * {@link androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor LRU} 自动淘汰最少使用的 cache span.
 *
 * <p>生命周期：{@link #init(Context)} 双检锁惰性创建，创建后一直持有，不释放。
 */
@OptIn(markerClass = UnstableApi.class)
public final class MediaCache {

    /** SimpleCache LRU 配额：300 MB. */
    private static final long MAX_CACHE_BYTES = 300L * 1024L * 1024L;

    /** Cache 目录名。放在 {@code context.cacheDir} 下。 */
    private static final String CACHE_DIR_NAME = "exo_media_cache";

    /** 单例 SimpleCache。 */
    @Nullable
    private static volatile SimpleCache cache;

    @NotNull
    public static final MediaCache INSTANCE = new MediaCache();

    /**
     * 私有构造——禁止外部直接 {@code new MediaCache()} 实例化。
     */
    private MediaCache() {
    }

    /**
     * 获取单例 SimpleCache。若未初始化抛 {@link IllegalStateException}。
     */
    @NotNull
    public final SimpleCache get() {
        // Reads the volatile field once, so the null check and the return see the same instance.
        SimpleCache current = cache;
        if (current == null) {
            throw new IllegalStateException(
                    "MediaCache 未初始化，请先调用 init(context)");
        }
        return current;
    }

    /**
     * 惰性初始化单例 SimpleCache。双检锁，多线程安全。
     *
     * @param context 用于取 cacheDir 和创建数据库提供者
     */
    public final void init(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Lock-free fast path. The volatile field makes a cache created on another thread visible
        // here.
        if (cache != null) {
            return;
        }
        // The second check stops two threads that both passed the fast path from each building a
        // SimpleCache on the same folder. SimpleCache refuses a folder already held by another
        // instance.
        synchronized (this) {
            if (cache != null) {
                return;
            }
            // Lives under the app cache directory, which the system may clear when storage runs
            // low.
            File cacheDir = new File(context.getCacheDir(), CACHE_DIR_NAME);
            // Only the first call's context is used. Later calls return before reaching here,
            // whatever context they pass.
            cache = new SimpleCache(
                    cacheDir,
                    // LRU 淘汰策略：超过 300 MB 配额时自动淘汰最少使用的内容.
                    new LeastRecentlyUsedCacheEvictor(MAX_CACHE_BYTES),
                    new StandaloneDatabaseProvider(context));
        }
    }

}
