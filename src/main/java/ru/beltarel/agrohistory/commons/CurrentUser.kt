package ru.beltarel.agrohistory.commons

import android.content.Context
import android.util.Log
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.TypeConverters
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.db.FeaturesByYearToJsonStringConverter
import ru.beltarel.agrohistory.db.IntListToStringConverter
import ru.beltarel.agrohistory.db.ListToStringConverter
import ru.beltarel.agrohistory.db.UsersDb
import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.obj.GardeningSeason
import ru.beltarel.agrohistory.obj.Layer
import ru.beltarel.agrohistory.obj.ModifiedInfo
import ru.beltarel.agrohistory.obj.Setting
import ru.beltarel.agrohistory.obj.UserRight

/**
 * The logged-in user (table app_user of UsersDb; the server's CurrentUser reply): login, rights,
 * user settings, per-entity sync cursors (modified ids), year, gardening season and layer.
 */
@Serializable
@Entity(tableName = "app_user", primaryKeys = ["user_id", "user_client_id"])
@TypeConverters(FeaturesByYearToJsonStringConverter::class, IntListToStringConverter::class, ListToStringConverter::class)
class CurrentUser(
    @SerialName("Id") @ColumnInfo(name = "user_id") var userId: String = "",
    @SerialName("Login") @ColumnInfo(name = "user_login") var userLogin: String = "",
    @Transient @ColumnInfo(name = "user_password") var password: String? = null,
    @SerialName("Name") @ColumnInfo(name = "user_name") var name: String? = null,
    @SerialName("Surname") @ColumnInfo(name = "user_surname") var surname: String? = null,
    @SerialName("Middlename") @ColumnInfo(name = "user_middlename") var middlename: String? = null,
    @SerialName("FullName") @ColumnInfo(name = "user_full_name") var fullName: String? = null,
    @SerialName("CheckGps") @ColumnInfo(name = "check_gps") var checkGps: Boolean = false,
    @SerialName("ClientId") @ColumnInfo(name = "user_client_id") var clientId: String = "",
    @Transient @ColumnInfo(name = "user_layer_id") var layerId: String? = null,
    @Transient @ColumnInfo(name = "user_layer_name") var layerName: String? = null,
    @SerialName("DisablePhotoFromGallery") @ColumnInfo(name = "disable_photo_from_gallery") var disablePhotoFromGallery: Boolean = false,
    @SerialName("WriteoffMediaRequired") @ColumnInfo(name = "writeoff_media_required") var writeoffMediaRequired: Boolean = false,
    @SerialName("Features") @ColumnInfo(name = "features") var features: List<FeaturesByYear> = emptyList(),
    @SerialName("DenyTaskCompletionWithoutFitan") @ColumnInfo(name = "deny_task_completion_without_fitan") var denyTaskCompletionWithoutFitan: Boolean = false,
    @SerialName("ClientType") @ColumnInfo(name = "client_type") var clientType: Int = 0,
    @Transient @ColumnInfo(name = "server_addr") var serverAddr: String = "",
    @SerialName("AllowedTemplateTypes") @ColumnInfo(name = "allowed_template_types", defaultValue = "''") var allowedTemplateTypes: List<Int> = emptyList(),
    @Transient @ColumnInfo(name = "setup_layers_list", defaultValue = "''") var setupLayersList: List<String> = emptyList()
) {
    /** Rights as the server sends them; [rights] holds them by key. */
    @SerialName("Rights") @Ignore
    var rightsList: List<UserRight> = emptyList()

    @Transient @Ignore
    var rights: Map<String, UserRight> = emptyMap()

    @SerialName("Layers") @Ignore
    var layers: List<Layer> = emptyList()

    @Transient @Ignore
    var currentYear: Int = LocalDate.now().year

    @Transient @Ignore
    var currentSeason: GardeningSeason = GardeningSeason("", "", "", LocalDate.now().toString(), LocalDate.now().toString())

    @Transient @Ignore
    var fcmToken: String? = null

    /** Selected layer (the zero GUID = all layers, as LayerSpinnerAdapter and the callers take it). */
    var currentLayerId: String
        get() = layerId?.takeIf { it.isNotEmpty() } ?: "00000000-0000-0000-0000-000000000000"
        set(value) {
            layerId = value
            layerName = getLayerNameById(value)
            UsersDb.getInstance().DAO().insertCurrentUser(this)
        }

    /** The selected layer for SQL "like" filters: every layer when none is selected. */
    val currentLayerAsSqlLike: String
        get() = if (particularLayerSelected()) currentLayerId else "%"

    /** Features of the current year as one string ("" = no restriction), for "',' || ? || ',' like '%,' || feature_id || ',%'". */
    val allowedFeatures: String
        get() = allowedFeaturesAsList.joinToString(",")

    val allowedFeaturesAsList: List<String>
        get() = features.firstOrNull { it.year == currentYear }?.features ?: emptyList()

    val essentialUserContext: EssentialUserContext
        get() = EssentialUserContext(userId, clientId, serverAddr, currentYear, currentLayerId)

    // Function forms that Kotlin callers use beside the properties (the JVM names stay free for the properties' getters); @Ignore: Room reads the properties
    @Ignore @JvmName("userIdFun") fun getUserId(): String = userId
    @Ignore @JvmName("userLoginFun") fun getUserLogin(): String = userLogin
    @Ignore @JvmName("clientIdFun") fun getClientId(): String = clientId
    @Ignore @JvmName("clientTypeFun") fun getClientType(): Int = clientType
    @JvmName("rightsFun") fun getRights(): Map<String, UserRight> = rights
    @Ignore @JvmName("setupLayersListFun") fun getSetupLayersList(): List<String> = setupLayersList
    @JvmName("currentLayerIdFun") fun getCurrentLayerId(): String = currentLayerId
    @JvmName("currentLayerIdSetFun") fun setCurrentLayerId(value: String) { currentLayerId = value }
    @JvmName("currentLayerAsSqlLikeFun") fun getCurrentLayerAsSqlLike(): String = currentLayerAsSqlLike

    fun particularLayerSelected(): Boolean = currentLayerId != "00000000-0000-0000-0000-000000000000"

    fun gpsIsObligatory(): Boolean = checkGps

    fun getNameAndSurname(): String = listOfNotNull(name, surname).joinToString(" ").ifBlank { fullName ?: userLogin }

    /** Layers of this user from the local database; layers the user set up come first. */
    fun loadLayers() {
        layers = AppDb.getInstance().DAO().loadLayers(userId).sortedByDescending { it.layerId in setupLayersList }
    }

    fun getLayerList(addNullLayer: Boolean): MutableList<Layer> {
        val list = ArrayList<Layer>()
        if (addNullLayer) list.add(Layer(userId, "", AgrohistoryApp.getStringRes(R.string.all_layers), null, null, null, null, null, null, null, null))
        list.addAll(layers)
        return list
    }

    fun getLayerNameById(id: String?): String? = layers.firstOrNull { it.layerId == id }?.layerName

    fun getCurrentLayerName(ctx: Context): String =
        if (particularLayerSelected()) getLayerNameById(currentLayerId) ?: layerName ?: "" else ctx.getString(R.string.all_layers)

    /** The gardening season that holds today (else the latest one) of the current client. */
    fun initCurrentSeason() {
        val seasons = AppDb.getInstance().DAO().loadGardeningSeasons(clientId)
        val today = LocalDate.now()
        currentSeason = seasons.firstOrNull { !today.isBefore(it.startDate) && !today.isAfter(it.endDate) }
            ?: seasons.maxByOrNull { it.startDate } ?: currentSeason
    }

    // --- user settings (table setting of UsersDb), stored as text
    @Suppress("UNCHECKED_CAST")
    fun <T> getSettingsItem(key: String, defaultValue: T): T {
        val str = UsersDb.getInstance().DAO().loadSetting(userId, key)?.value ?: return defaultValue
        return when (defaultValue) {
            is Boolean -> str.toBoolean()
            is Int -> str.toIntOrNull() ?: defaultValue
            is Long -> str.toLongOrNull() ?: defaultValue
            is Float -> str.toFloatOrNull() ?: defaultValue
            is Double -> str.toDoubleOrNull() ?: defaultValue
            else -> str
        } as T
    }

    fun setSettingsItem(key: String, value: Any?) {
        UsersDb.getInstance().DAO().setSetting(Setting(userId, key, value?.toString()))
    }

    // --- sync cursors (table modified_info of AppDb); common = one cursor for all years and layers
    fun getModifiedId(name: String, common: Boolean = false, additionalInfo: String = ""): Long =
        AppDb.getInstance().DAO().loadModifiedId(serverAddr, userId, if (common) 0 else currentYear, name,
            if (common) "" else currentLayerId, additionalInfo) ?: 0L

    fun setModifiedId(name: String, modifiedId: Long, common: Boolean = false, additionalInfo: String = "") {
        AppDb.getInstance().DAO().insertModifiedInfo(ModifiedInfo(serverAddr, userId, if (common) 0 else currentYear, name,
            if (common) "" else currentLayerId, additionalInfo, modifiedId))
    }

    fun updateModifiedId(name: String, modifiedId: Long, common: Boolean = false, additionalInfo: String = "") =
        setModifiedId(name, modifiedId, common, additionalInfo)

    /** Forgets every cursor of this entity, so its next sync starts from the beginning. */
    fun resetModifiedId(name: String, additionalInfo: String = "") {
        AppDb.getInstance().DAO().deleteModifiedInfo(serverAddr, userId, name)
    }

    /** Logs in again with the stored credentials (cookies expired). */
    suspend fun tryLogin(background: Boolean): Boolean {
        if (password.isNullOrEmpty()) return false
        return login(serverAddr, userLogin, password!!, background).first != null
    }

    fun tryLoginAsync(background: Boolean, onDone: ((Boolean) -> Unit)?) {
        GlobalScope.launch(Dispatchers.IO) { tryLogin(background).let { onDone?.invoke(it) } }
    }

    /** Stores the user with rights in UsersDb. */
    private fun save() {
        val dao = UsersDb.getInstance().DAO()
        dao.insertCurrentUser(this)
        rightsList.forEach { it.userId = userId }
        dao.insertUserRight(*rightsList.toTypedArray())
        rights = rightsList.associateBy { it.key }
    }

    @Serializable
    data class FeaturesByYear(
        @SerialName("Year") val year: Int,
        @SerialName("Features") val features: List<String>
    )

    /** What a worker needs to restore the user in a new process. */
    data class EssentialUserContext(
        val userId: String,
        val clientId: String,
        val serverAddr: String,
        val currentYear: Int,
        val currentLayerId: String
    ) : java.io.Serializable

    companion object {
        private val TAG = CurrentUser::class.simpleName

        /**
         * Password login: POST login, then GET CurrentUser. Without a connection the user stored
         * under this login and server logs in locally when the password matches.
         * @return the user (null when the login failed) and an error text (null when there is none)
         */
        suspend fun login(server: String, user: String, pwd: String, background: Boolean): Pair<CurrentUser?, String?> {
            try {
                ServerSync.webApi.login("login", user, pwd, background)
                val response = ServerSync.webApi.getCurrentUser()
                val cu = response.body() ?: return Pair(null, if (response.code() == 401) null else response.message())
                cu.serverAddr = server
                cu.password = pwd
                return Pair(loggedIn(cu), null)
            } catch (e: ServerSync.HttpException) {
                Log.e(TAG, "login: $e")
                return Pair(null, e.message)
            } catch (e: Exception) {
                Log.e(TAG, "login: $e")
                val local = UsersDb.getInstance().DAO().loadCurrentUser(user, server)
                if (local != null && local.password == pwd) return Pair(loggedIn(local), null)
                return Pair(null, e.localizedMessage ?: e.toString())
            }
        }

        /** Domain (ADFS) login: GET CurrentUser with the access token. */
        suspend fun login(token: String, user: String): Pair<CurrentUser?, String?> {
            return try {
                val response = ServerSync.webApi.getCurrentUser("Bearer $token")
                val cu = response.body() ?: return Pair(null, response.message())
                cu.serverAddr = AgrohistoryApp.serverAddr
                Pair(loggedIn(cu), null)
            } catch (e: Exception) {
                Log.e(TAG, "login($user): $e")
                Pair(null, e.localizedMessage ?: e.toString())
            }
        }

        /** Keeps the stored layer choice, saves the user and makes it the current one. */
        private fun loggedIn(cu: CurrentUser): CurrentUser {
            val stored = UsersDb.getInstance().DAO().loadCurrentUserById(cu.userId)
            if (stored != null && cu.layerId == null) {
                cu.layerId = stored.layerId
                cu.layerName = stored.layerName
            }
            if (cu.rightsList.isEmpty()) cu.rightsList = UsersDb.getInstance().DAO().loadUserRights(cu.userId).toList()
            cu.save()
            AgrohistoryApp.setCurrentUser(cu)
            // the user's layers (binding_layers) limit the fields and objects the app loads
            cu.layers.forEach { it.userId = cu.userId; AppDb.getInstance().DAO().insertLayer(it) }
            cu.loadLayers()
            return cu
        }

        @JvmStatic
        fun loadById(userId: String): CurrentUser? {
            val cu = UsersDb.getInstance().DAO().loadCurrentUserById(userId) ?: return null
            cu.rights = UsersDb.getInstance().DAO().loadUserRights(userId).associateBy { it.key }
            AgrohistoryApp.setCurrentUser(cu)
            cu.loadLayers()
            return cu
        }

        @JvmStatic
        fun fromEssentialContext(context: EssentialUserContext): CurrentUser? {
            val cu = loadById(context.userId) ?: return null
            cu.currentYear = context.currentYear
            cu.layerId = context.currentLayerId
            return cu
        }

        @JvmStatic
        fun agroCalcPageEnabled(): Boolean =
            AgrohistoryApp.currentUser.rights["AgroCalc"]?.let { it.value > 0 } ?: false

        fun getModifiedId(user: CurrentUser, name: String, common: Boolean = false): Long = user.getModifiedId(name, common)

        fun setModifiedId(user: CurrentUser, name: String, modifiedId: Long, common: Boolean = false) =
            user.setModifiedId(name, modifiedId, common)

        fun updateModifiedId(user: CurrentUser, name: String, modifiedId: Long, common: Boolean = false) =
            user.updateModifiedId(name, modifiedId, common)
    }
}
