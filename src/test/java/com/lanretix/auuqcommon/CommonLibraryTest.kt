/*
 * Tests how the shared library keeps data. It covers stored flags and interval strings, a
 * dotted-path in-memory map, and an IF cache filled from stored JSON on first read. It also covers
 * per-class update dates and master JSON files layered over each other. setUp registers an
 * AppProjectSetting whose context is the Robolectric application, so every provider stores through
 * it. It then clears DataMapper so cached entries from an earlier test cannot answer a read. The
 * resource test registers extra env and resource settings built from dynamic proxies that answer
 * by method name.
 */
package com.lanretix.auuqcommon

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.lanretix.auuqcommon.apputil.IntervalUtil
import com.lanretix.auuqcommon.const_.PPMConst.MyauAgreementFlg
import com.lanretix.auuqcommon.const_.RConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.dao.DateDataProvider
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.setting.SettingManager
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.setting.protocol.AppProjectSetting
import com.lanretix.auuqcommon.setting.protocol.EnvSetting
import com.lanretix.auuqcommon.setting.protocol.ResourceSetting
import com.lanretix.auuqcommon.util.DateUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.lang.reflect.Proxy
import java.util.Locale

/**
 * The shared library's stores: stored flags, the in-memory DataMapper, master-data key lookup and
 * the IF cache that sits between them.
 */
@RunWith(RobolectricTestRunner::class)
class CommonLibraryTest {

    @Before
    fun setUp() {
        // Only applicationContext carries a real value; the other members return false, 0 or null.
        SettingManager.register(app = object : AppProjectSetting {
            override fun applicationContext(): Context = RuntimeEnvironment.getApplication()
            override fun isNewUIMyauActivity(activity: Context) = false
            override fun string(key: RConst) = 0
            override fun getSupportFragmentManager(activity: FragmentActivity): FragmentManager? = null
        })
        // Clears the in-memory map that also acts as the IF cache, so each test reads from storage
        // first.
        DataMapper.clearData()
    }

    @Test
    fun storedFlagsSurviveAndDefault() {
        // Unset values read back as NONE and false.
        assertEquals(MyauAgreementFlg.NONE, CommonDataProvider.getKlopFlg())
        assertFalse(CommonDataProvider.isAuIdLogin())
        CommonDataProvider.saveKlopFlg(MyauAgreementFlg.DISAGREED)
        CommonDataProvider.saveAuIdLogin(true)
        // Stored counts come back unchanged, here 29.
        CommonDataProvider.saveShowKlopUpdateDialogCount(29)
        assertEquals(MyauAgreementFlg.DISAGREED, CommonDataProvider.getKlopFlg())
        assertTrue(CommonDataProvider.isAuIdLogin())
        assertEquals(29, CommonDataProvider.getShowKlopUpdateDialogCount())
        // "KEY" and "KEY:sub" intervals go together; other keys stay.
        CommonDataProvider.saveIntervalValue("VERSION_CHECK_INTERVAL", "2026/01/01 00:00:00")
        CommonDataProvider.saveIntervalValue("VERSION_CHECK_INTERVAL:x", "2026/01/01 00:00:00")
        CommonDataProvider.saveIntervalValue("TEL_NUM_SORT_INTERVAL", "2026/01/02 00:00:00")
        CommonDataProvider.clearIntervals("VERSION_CHECK_INTERVAL")
        // A cleared interval reads back as an empty string, not null.
        assertEquals("", CommonDataProvider.getIntervalValue("VERSION_CHECK_INTERVAL"))
        assertEquals("", CommonDataProvider.getIntervalValue("VERSION_CHECK_INTERVAL:x"))
        assertEquals("2026/01/02 00:00:00", CommonDataProvider.getIntervalValue("TEL_NUM_SORT_INTERVAL"))
    }

    @Test
    fun versionCheckIntervalOpensOnceUntilCleared() {
        // The first check is outside the interval and starts it (default 3600 s); the next is inside.
        assertFalse(IntervalUtil.isIntervalPeriod(AppConst.MyauIntervalType.VER_CHECK, fixedValueKey = "VERSION_CHECK_INTERVAL", defaultValue = 3600))
        // The first call stored the start of a 3600 s window, so this second call, made at once,
        // falls inside it.
        assertTrue(IntervalUtil.isIntervalPeriod(AppConst.MyauIntervalType.VER_CHECK, fixedValueKey = "VERSION_CHECK_INTERVAL", defaultValue = 3600))
        CommonDataProvider.clearIntervals("VERSION_CHECK_INTERVAL")
        // Clearing removes the stored start, so the next call again reports outside and opens a
        // new window.
        assertFalse(IntervalUtil.isIntervalPeriod(AppConst.MyauIntervalType.VER_CHECK, fixedValueKey = "VERSION_CHECK_INTERVAL", defaultValue = 3600))
    }

    @Test
    fun dataMapperFollowsDottedPaths() {
        // Saving under a name puts the map under that top-level key, and nested maps are then
        // reachable by dotted path.
        DataMapper.saveData("OIFWBWOI0248", hashMapOf<String, Any>(
            "updateTime" to "2026/12/14 10:00",
            "useStaGetDemdResEntity" to hashMapOf("stageInf" to hashMapOf("cmApyStageNm" to "GOLD"))))
        // The one-argument form merges the map's keys in at the top level.
        DataMapper.saveData(hashMapOf<String, Any?>("executedActionByLaunch" to arrayListOf("A", "B")))
        assertEquals("2026/12/14 10:00", DataMapper.getString("OIFWBWOI0248.updateTime"))
        assertEquals("GOLD", DataMapper.getString("OIFWBWOI0248.useStaGetDemdResEntity.stageInf.cmApyStageNm"))
        // A path that steps past a string value gives null instead of throwing.
        assertNull(DataMapper.getString("OIFWBWOI0248.updateTime.more"))
        assertEquals(arrayListOf("A", "B"), DataMapper.getArray("executedActionByLaunch"))
        // clearData with a name removes only that entry; the other top-level key survives.
        DataMapper.clearData("OIFWBWOI0248")
        assertNull(DataMapper.getDataMap("OIFWBWOI0248"))
        assertNotNull(DataMapper.getArray("executedActionByLaunch"))
    }

    @Test
    fun ifDataIsReadFromStorageOnceThenFromTheCache() {
        // Stores JSON text under the action's raw name, which the matching getter reads.
        IFDataProvider.saveIFData(ActionName.IF_API_OIFWBWOI_0248.rawValue, """{"updateTime":"t1","n":1}""")
        // The first read parses the stored JSON into a map and keeps it in DataMapper.
        val first = IFDataProvider.getOIFWBWOI0248()
        assertEquals("t1", first["updateTime"])
        // A newer stored value is not seen while the cache holds the entry.
        IFDataProvider.saveIFData(ActionName.IF_API_OIFWBWOI_0248.rawValue, """{"updateTime":"t2"}""")
        // assertSame shows the very same map instance is returned, not a fresh parse.
        assertSame(first, IFDataProvider.getOIFWBWOI0248())
        // Clearing DataMapper empties the cache, so the next read parses the newer stored text.
        DataMapper.clearData()
        assertEquals("t2", IFDataProvider.getOIFWBWOI0248()["updateTime"])
        // Broken JSON gives an empty map that is not cached.
        IFDataProvider.saveIFData("OIFWBWII0423", "{broken")
        assertTrue(IFDataProvider.getOIFWBWII0423().isEmpty())
        assertNull(DataMapper.getDataMap("OIFWBWII0423"))
        // Reloading stored data puts each IF back under its own name.
        DataMapper.clearData()
        // loadData rebuilds the map from storage, and the value comes back as the latest saved
        // "t2" under the same dotted path.
        DataMapper.loadData()
        assertEquals("t2", DataMapper.getString("OIFWBWOI0248.updateTime"))
    }

    @Test
    fun dateDataKeepsOneDatePerUpdateClass() {
        // Each update class keeps its own stored date, so clearing one leaves the other.
        DateDataProvider.saveLastUpdateEndDate("MY_AU_INFO")
        DateDataProvider.saveLastUpdateEndDate("EMERGENCY_INFO")
        assertNotNull(DateDataProvider.getLastUpdateEndDate("MY_AU_INFO"))
        DateDataProvider.clearLastUpdateEndDate("MY_AU_INFO")
        assertNull(DateDataProvider.getLastUpdateEndDate("MY_AU_INFO"))
        assertNotNull(DateDataProvider.getLastUpdateEndDate("EMERGENCY_INFO"))
        // The getter returns a Date equal to parsing the same text with DateUtil.toDate.
        DateDataProvider.setLastSendLoginStatusDate("2026/12/14 09:30:00")
        // The login-status date is read back from the key it was written under.
        assertEquals(DateUtil.toDate("2026/12/14 09:30:00"), DateDataProvider.getLastSendLoginStatusDate())
    }

    @Test
    fun resourceManagerLayersTheMasterFilesAndLooksUpKeys() {
        // Master files live under a web dir in filesDir, and the resource proxy returns its path
        // for localWebPath.
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "web")
        // Maps each ResourceSetting method name to a file base name; any name not listed here gets
        // "unused".
        val names = mapOf("masterJsonCommonName" to "master_common", "masterJsonCommonEnvDevName" to "master_env_dev",
            "masterJsonName" to "a_master", "masterJsonEnvDevName" to "a_master_env_dev", "appVersionJsonName" to "myauversion")
        // The env proxy reports a DEBUG build, and the URL assertion below shows the dev env file
        // then takes part.
        SettingManager.register(
            env = proxy(EnvSetting::class.java) { if (it == "buildConfig") AppConst.BuildConfigType.DEBUG else null },
            res = proxy(ResourceSetting::class.java) { if (it == "localWebPath") dir.path else names[it] ?: "unused" })
        // Only three of the named files are written, and the load still succeeds with the others
        // absent.
        File(dir, "setting").mkdirs()
        File(dir, "setting/master_common.json").writeText("""{"generalData":{"DISP_UPDATE_BASE_TIME":" 12 ","PPM_VER_LIST":"x",
            "WILL_START_SOON_MESSAGE":"まもなく","WILL_START_SOON_MESSAGE_en":"Soon"},"urlData":{"URL_NAZS_API":"https://nazs.test/prod"}}""")
        File(dir, "setting/a_master_env_dev.json").writeText("""{"urlData":{"URL_NAZS_API":"https://nazs.test/dev"}}""")
        File(dir, "setting/myauversion.json").writeText("""{"version":"9.5.0"}""")
        // Loads after all files exist, so the lookups below read this load's result.
        ResourceManager.loadResource(true)
        // The app's environment file wins over the common master.
        assertEquals("https://nazs.test/dev", ResourceManager.getURL("URL_NAZS_API"))
        // An unknown URL key gives an empty string, not null.
        assertEquals("", ResourceManager.getURL("URL_UNKNOWN"))
        // " 12 " is trimmed and parsed to 12; "x" on the next line can't be parsed, so the default
        // 10 comes back.
        assertEquals(12, ResourceManager.getGeneralDataInt("DISP_UPDATE_BASE_TIME", 10))
        assertEquals(10, ResourceManager.getGeneralDataInt("PPM_VER_LIST", 10))
        // A missing general key returns the given default.
        assertEquals("10", ResourceManager.getGeneralData("MISSING", "10"))
        // A whole file can be read as a map by its base name.
        assertEquals("9.5.0", ResourceManager.getResourceData("myauversion")?.get("version"))
        Locale.setDefault(Locale.ENGLISH)
        // With an English locale the key with the "_en" suffix is read; with Japanese, the plain
        // key.
        assertEquals("Soon", ResourceManager.getLocalizedGeneralData("WILL_START_SOON_MESSAGE"))
        Locale.setDefault(Locale.JAPANESE)
        assertEquals("まもなく", ResourceManager.getLocalizedGeneralData("WILL_START_SOON_MESSAGE"))
    }

    /** A setting whose methods answer by name; the lookups above call only these. */
    private fun <T> proxy(type: Class<T>, answer: (String) -> Any?): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ -> answer(method.name) })
}
