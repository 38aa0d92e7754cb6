package ru.beltarel.agrohistory.obj

import java.io.IOException

/**
 * Объект, который может быть синхронизирован с сервером.
 */
interface SyncableObject {

	enum class HttpMethod {
		POST,
		PUT,
		PATCH
	}

	@Throws(IOException::class)
	fun deleteFromDb()
	fun getObjectId(): String?

	// статусы синхронизации

	fun isNew() = syncStatus and SYNC_STATUS_NEW != 0

	fun isOnHold() = syncStatus and SYNC_STATUS_ON_HOLD != 0

	fun isEdited() = syncStatus and SYNC_STATUS_EDITED != 0

	fun isSaving() = syncStatus and SYNC_STATUS_SAVING != 0

	fun isSyncError() = syncStatus and SYNC_STATUS_FAILED != 0

	/**
	 * True only when no flag is set, so a held or failed object never counts as synced.
	 */
	fun isSynced() = syncStatus == SYNC_STATUS_OK

	fun isObjectDeleted() = syncStatus and SYNC_STATUS_DELETED != 0

	fun setOnHold() {
		// Both flags must already be in syncStatus, because setSyncStatus checks the temporary
		// flag on the current value to decide whether the hold is kept.
		syncStatus = syncStatus or SYNC_STATUS_ON_HOLD or SYNC_STATUS_SETTING_ON_HOLD
		setSyncStatus(syncStatus, syncError)
	}

	/**
	 * Устанавливает статус и сообщение об ошибке. Флаг удержания снимается,
	 * если он не устанавливается в данный момент через [setOnHold];
	 * иначе снимается только временный флаг установки удержания.
	 */
	fun setSyncStatus(status: Int, error: String?) {
		// Bit 5 is SYNC_STATUS_SETTING_ON_HOLD. Example: EDITED (2) put on hold becomes 2|16|32 =
		// 50 and is stored as 18; the next call with 18 finds bit 5 clear and stores 2, so any
		// later status change releases the hold.
		syncStatus = if ((syncStatus shr 5) and 0x1 == 0) {
			status and SYNC_STATUS_ON_HOLD.inv()
		} else {
			status and SYNC_STATUS_SETTING_ON_HOLD.inv()
		}
		syncError = error
	}

	var syncStatus: Int
	var syncError: String?

	companion object {
		const val REQUEST_NO_ID: Int = 0
		const val REQUEST_ID_IN_PATH: Int = 1
		const val REQUEST_ID_IN_QUERY: Int = 2


		/**
		 * <p>Статус <em>«новое»</em>.</p>
		 * <p>Статус может быть совмещён с {@link #SYNC_STATUS_ON_HOLD}.</p>
		 */
		const val SYNC_STATUS_NEW: Int = 0x1 // 1

		/**
		 * <p>Статус <em>«отредактировано»</em>.</p>
		 * <p>Статус может быть совмещён с {@link #SYNC_STATUS_ON_HOLD}.</p>
		 */
		const val SYNC_STATUS_EDITED: Int = 0x2  // 2

		/**
		 * <p>Статус <em>«удалено»</em>.</p>
		 */
		const val SYNC_STATUS_DELETED: Int = 0x4 // 4

		/**
		 * <p>Статус <em>«сохранение»</em>.</p>
		 */
		const val SYNC_STATUS_SAVING: Int = 0x8  // 8

		/**
		 * <p>Статус <em>«удержание»</em> может применяться совместно с другими статусами
		 * и означает, что объект удержан от синхронизации.</p>
		 */
		private const val SYNC_STATUS_ON_HOLD: Int = 0x10 // 16

		/**
		 * Временный флаг, используется для последующего присваивания статуса
		 * {@link #SYNC_STATUS_ON_HOLD}, см. {@link #setSyncStatus(int, String)}.
		 */
		private const val SYNC_STATUS_SETTING_ON_HOLD: Int = 0x20 // 32

		/**
		 * <p>Статус <em>«ошибка»</em> может применяться совместно с другими статусами
		 * и означает, что произошла ошибка синхронизации.</p>
		 */
		const val SYNC_STATUS_FAILED: Int = 0x100; // 256

		const val SYNC_STATUS_OK: Int = 0x0
	}
}

// Property forms of the status checks, as Compose code reads them.
val SyncableObject.isNew get() = isNew()
val SyncableObject.isEdited get() = isEdited()
val SyncableObject.isSynced get() = isSynced()
val SyncableObject.isSyncError get() = isSyncError()
