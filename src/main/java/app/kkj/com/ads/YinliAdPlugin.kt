package app.kkj.com.ads

/** 银力广告插件，由 AdPluginRegistrar 按平台名加载。 */
class YinliAdPlugin : SplashAdPlugin({ YinliSplashLoader() })
