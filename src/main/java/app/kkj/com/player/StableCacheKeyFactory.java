package app.kkj.com.player;

import android.net.Uri;

import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.CacheKeyFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.OptIn;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * 稳定缓存 Key 工厂。
 *
 * <p>签名 URL（AWS SigV4 / Aliyun / Tencent Cloud / HMAC 等）每次刷新的签名参数会让
 * cache key 不同 → {@code SimpleCache} 视为不同流 → 重复回源。
 *
 * <p>实现要点：
 * <ul>
 *   <li>取 {@code host + path} 加上剥除签名参数后的 query 作为 cache key</li>
 *   <li>签名参数集合覆盖主流云厂商签名风格：
 *     <ul>
 *       <li>通用签名：token / sig / signature / sign / expires / exp / key / auth / auth_key</li>
 *       <li>AWS SigV4：X-Amz-Signature / X-Amz-Date / X-Amz-Credential / X-Amz-Algorithm /
 *           X-Amz-Expires / X-Amz-SignedHeaders</li>
 *       <li>阿里云 OSS：OSSAccessKeyId / signature</li>
 *       <li>腾讯云 COS：q-sign-algorithm / q-sign-time / q-key-time / q-header-list /
 *           q-url-param-list / q-signature</li>
 *     </ul>
 *   </li>
 *   <li>其他参数（版本号 / session id / 业务参数）一律保留——避免误杀合法区分缓存段的参数</li>
 * </ul>
 */
@OptIn(markerClass = UnstableApi.class)
public final class StableCacheKeyFactory implements CacheKeyFactory {

    /** 签名参数集合（小写）——用于判断"哪些 query param 是签名"，剥除后构造稳定 key. */
    private static final Set<String> SIGN_PARAMS = SetsKt.setOf(new String[]{
            // 通用签名风格
            "token", "sig", "signature", "sign",
            "expires", "exp", "expire", "expiry",
            "key", "auth", "auth_key",
            // AWS SigV4
            "x-amz-signature", "x-amz-date", "x-amz-credential", "x-amz-algorithm",
            "x-amz-expires", "x-amz-signedheaders",
            // 阿里云 OSS
            "ossaccesskeyid", "signature",
            // 腾讯云 COS
            "q-sign-algorithm", "q-sign-time", "q-key-time", "q-header-list",
            "q-url-param-list", "q-signature"
    });

    @NotNull
    @Override
    public String buildCacheKey(@NotNull DataSpec dataSpec) {
        Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
        Uri uri = dataSpec.uri;
        // Scheme, port and fragment are not part of the key. http and https URLs with the same
        // host and path share one entry.
        String host = uri.getHost() != null ? uri.getHost() : "";
        String path = uri.getPath() != null ? uri.getPath() : "";
        // 收集非签名参数。
        List<Pair<String, String>> keptParams = new ArrayList<>();
        // Each name is listed once, and getQueryParameter returns only its first value. Repeated
        // parameters therefore contribute just their first occurrence.
        for (String name : uri.getQueryParameterNames()) {
            // Lower-cased with Locale.ROOT so that "X-Amz-Signature" matches the set, and the
            // result does not depend on the device locale.
            if (SIGN_PARAMS.contains(name.toLowerCase(Locale.ROOT))) {
                continue;
            }
            String value = uri.getQueryParameter(name);
            if (value != null) {
                keptParams.add(TuplesKt.to(name, value));
            }
        }
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(host).append(path);
        // With no kept parameters the key is just host + path, with no trailing '?'. For example,
        // host h, path /v/a.mp4 and query b=2&token=xyz&a=1 give "h/v/a.mp4?a=1&b=2".
        if (!keptParams.isEmpty()) {
            // 按 name 字典序排序以保证 key 稳定（同一签名 URL 多次发起 / 客户端随机化 query 顺序也能命中缓存）。
            List<Pair<String, String>> sorted = CollectionsKt.sortedWith(keptParams, new Comparator<Pair<String, String>>() {
                        @Override
                        public int compare(Pair<String, String> left, Pair<String, String> right) {
                            // Compares names only, case-sensitively, so "B" sorts before "a".
                            // Names are unique here, so there are never ties.
                            return ComparisonsKt.compareValues(left.getFirst(), right.getFirst());
                        }
                    });
            StringBuilder queryBuilder = new StringBuilder();
            boolean first = true;
            for (Pair<String, String> p : sorted) {
                if (!first) queryBuilder.append('&');
                first = false;
                // Values are written as returned by getQueryParameter, decoded and not re-encoded.
                queryBuilder.append(p.getFirst()).append('=').append(p.getSecond());
            }
            keyBuilder.append('?').append(queryBuilder);
        }
        return keyBuilder.toString();
    }
}
