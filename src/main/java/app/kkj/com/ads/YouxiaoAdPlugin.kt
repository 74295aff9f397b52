package app.kkj.com.ads

/** 优效广告插件，由 AdPluginRegistrar 按平台名加载。 */
class YouxiaoAdPlugin : SplashAdPlugin({ YouxiaoSplashLoader() })
