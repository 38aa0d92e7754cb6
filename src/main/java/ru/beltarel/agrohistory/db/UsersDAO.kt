/*
 * Declares Room queries and REPLACE inserts for the app_user, user_rights and setting tables, with
 * rights and settings lookups filtered by user_id.
 */
package ru.beltarel.agrohistory.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ru.beltarel.agrohistory.commons.CurrentUser
import ru.beltarel.agrohistory.obj.Setting
import ru.beltarel.agrohistory.obj.UserRight

@Dao
interface UsersDAO {
    /**
     * Matches login and server address together; returns null when no row matches.
     */
    @Query("SELECT * FROM app_user WHERE user_login = :userLogin AND server_addr = :serverAddr")
    fun loadCurrentUser(userLogin: String, serverAddr: String): CurrentUser?

    @Query("SELECT * FROM app_user WHERE user_id = :userId")
    fun loadCurrentUserById(userId: String): CurrentUser?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCurrentUser (currentUser: CurrentUser)

    /**
     * REPLACE removes any row with a conflicting key before inserting, so repeated saves overwrite
     * rather than fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUserRight (vararg item: UserRight)

    @Query("SELECT * FROM user_rights WHERE user_id = :userId")
    fun loadUserRights(userId: String): Array<UserRight>

    @Query("SELECT * FROM setting WHERE user_id = :userId")
    fun loadSettings(userId: String): Array<Setting>

    /**
     * Returns null when the user has no row for that key.
     */
    @Query("SELECT * FROM setting WHERE user_id = :userId AND setting_key = :key")
    fun loadSetting(userId: String, key: String): Setting?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setSetting (setting: Setting)
}
