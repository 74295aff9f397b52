/*
 * Loads an ad FlutterPlugin by reflection based on App.platform and adds it to the given engine.
 * It skips when the platform is "none" and logs instead of throwing when loading fails.
 */
package app.kkj.com.ads

import android.util.Log
import app.kkj.com.App
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import java.util.Locale

/**
 * 广告插件注册器
 *
 * 根据 App.platform 用反射加载对应的广告 FlutterPlugin：
 * - none → 不注册任何广告插件
 * - 其他 → 首字母大写后拼成类名加载
 *
 * 反射目标位于 App 所在包下：
 * <App 包名>.ads.<PlatformPascal>AdPlugin
 */
object AdPluginRegistrar {

    private const val TAG = "AdPluginRegistrar"

    fun register(flutterEngine: FlutterEngine) {
        val platform = App.platform
        if (platform == "none") {
            return
        }

        // Only the first character is uppercased, using Locale.ROOT so the device locale has no
        // effect; "foo" becomes "Foo", giving class "<package>.ads.FooAdPlugin".
        val pascal = platform.replaceFirstChar { it.toString().uppercase(Locale.ROOT) }
        // The package is App's fully qualified name with its simple class name dropped.
        val packageName = App::class.java.name.substringBeforeLast('.')
        val className = "$packageName.ads.${pascal}AdPlugin"

        // Catching Throwable turns a missing class, a missing no-argument constructor or a
        // non-FlutterPlugin type into a logged warning.
        try {
            val clazz = Class.forName(className)
            val constructor = clazz.getDeclaredConstructor()
            val plugin = constructor.newInstance() as FlutterPlugin
            flutterEngine.plugins.add(plugin)
        } catch (e: Throwable) {
            Log.w(TAG, "广告插件 $className 注册失败: ${e.message}")
        }
    }
}
