package ru.beltarel.agrohistory.db

import android.util.Log
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.util.U

abstract class AppDb: RoomDatabase() {

	companion object {

		// Schema migrations that create and alter tables and views when the database version moves up by one
		private val MIGRATION_203_204 = object : Migration(203, 204) {
			// Android runs an upgrade inside one database transaction, so an exception from any
			// statement here rolls back every statement in this step. Room then compares the
			// resulting tables with its entities and refuses to open the database if they differ,
			// so each column list must match its entity exactly, including NOT NULL, defaults and
			// index names.
			override fun migrate(db: SupportSQLiteDatabase) {
				Log.i(AppDb::class.simpleName, "Migration 203 -> 204")

				db.execSQL("""CREATE TABLE IF NOT EXISTS `gardening_crop` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, `stages` TEXT NOT NULL, PRIMARY KEY(`id`))""")

				db.execSQL("""CREATE TABLE IF NOT EXISTS `gardening_variety` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT, `crop_id` TEXT NOT NULL, `crop_name` TEXT NOT NULL, `style_id` TEXT NOT NULL, `fruit_weight` REAL NOT NULL, PRIMARY KEY(`id`))""")

				// This refers to gardening_section before that table is created. SQLite checks
				// foreign keys only when rows change, not when the table is created.
				db.execSQL("""CREATE TABLE IF NOT EXISTS `gardening_row` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `layer_id` TEXT NOT NULL, `number` TEXT NOT NULL, `geometry` TEXT NOT NULL, `square` REAL NOT NULL, `section_id` TEXT NOT NULL, `holes_count` INTEGER NOT NULL, `trees_spacing` REAL NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`section_id`) REFERENCES `gardening_section`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )""")
				// Without an index on the child column, a cascading delete from the parent scans
				// the whole child table.
				db.execSQL("""CREATE INDEX IF NOT EXISTS `idx_gardening_row_section_id` ON `gardening_row` (`section_id`)""")

				// Deleting a row removes its trees. Deleting a crop or variety only clears the
				// tree's link, which is why crop_id and variety_id allow null.
				db.execSQL("""CREATE TABLE IF NOT EXISTS `gardening_tree` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `layer_id` TEXT NOT NULL, `row_id` TEXT NOT NULL, `hole_number` TEXT NOT NULL, `crop_id` TEXT, `variety_id` TEXT, `variety_style_id` TEXT NOT NULL, `planting_date` TEXT NOT NULL, `uprooting_date` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`row_id`) REFERENCES `gardening_row`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`crop_id`) REFERENCES `gardening_crop`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`variety_id`) REFERENCES `gardening_variety`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )""")
				db.execSQL("""CREATE INDEX IF NOT EXISTS `idx_gardening_tree_row_id` ON `gardening_tree` (`row_id`)""")
				db.execSQL("""CREATE INDEX IF NOT EXISTS `idx_gardening_tree_crop_id` ON `gardening_tree` (`crop_id`)""")
				db.execSQL("""CREATE INDEX IF NOT EXISTS `idx_gardening_tree_variety_id` ON `gardening_tree` (`variety_id`)""")

				db.execSQL("""CREATE TABLE IF NOT EXISTS `gardening_section` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `layer_id` TEXT NOT NULL, `number` TEXT NOT NULL, `geometry` TEXT NOT NULL, `square` REAL NOT NULL, `field_id` TEXT NOT NULL, `uprooting_year` INTEGER, `has_anti_hail_mesh` INTEGER NOT NULL, `spacing_width` REAL NOT NULL, `registry_square` REAL NOT NULL, `rootstock_type` TEXT, `prevalent_variety` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`field_id`) REFERENCES `gardening_field`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )""")
				db.execSQL("""CREATE INDEX IF NOT EXISTS `idx_gardening_section_field_id` ON `gardening_section` (`field_id`)""")

				db.execSQL("""CREATE TABLE IF NOT EXISTS `gardening_field` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `layer_id` TEXT NOT NULL, `number` TEXT NOT NULL, `geometry` TEXT NOT NULL, `square` REAL NOT NULL, PRIMARY KEY(`id`))""")

				db.execSQL("""CREATE TABLE IF NOT EXISTS `gardening_season` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, `start_date` TEXT NOT NULL, `end_date` TEXT NOT NULL, PRIMARY KEY(`id`))""")

				// A record is deleted along with its user, field, section or row. crop_id and
				// variety_id have no foreign key, so deleting a crop or variety leaves these
				// records untouched.
				db.execSQL("""CREATE TABLE IF NOT EXISTS `gardening_fitan` (`id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `layer_id` TEXT NOT NULL, `field_id` TEXT NOT NULL, `section_id` TEXT NOT NULL, `row_id` TEXT NOT NULL, `row_part` INTEGER NOT NULL, `tree_count` INTEGER NOT NULL, `date` TEXT NOT NULL, `crop_id` TEXT NOT NULL, `variety_id` TEXT NOT NULL, `comment` TEXT, `danger_degree` INTEGER, `states` TEXT, `stage` INTEGER, `fruit_diameter` INTEGER, `sync_status` INTEGER NOT NULL DEFAULT 0, `sync_error` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`user_id`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`field_id`) REFERENCES `gardening_field`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`section_id`) REFERENCES `gardening_section`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`row_id`) REFERENCES `gardening_row`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )""")
				db.execSQL("""CREATE INDEX IF NOT EXISTS `idx_gardening_fitan_user_id` ON `gardening_fitan` (`user_id`)""")
				db.execSQL("""CREATE INDEX IF NOT EXISTS `idx_gardening_fitan_field_id` ON `gardening_fitan` (`field_id`)""")
				db.execSQL("""CREATE INDEX IF NOT EXISTS `idx_gardening_fitan_section_id` ON `gardening_fitan` (`section_id`)""")
				db.execSQL("""CREATE INDEX IF NOT EXISTS `idx_gardening_fitan_row_id` ON `gardening_fitan` (`row_id`)""")

				db.execSQL("""CREATE TABLE IF NOT EXISTS `gardening_disease` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `is_soil` INTEGER, PRIMARY KEY(`id`))""")

				// Existing fitan_dict rows get null in the new columns.
				db.execSQL("ALTER TABLE fitan_dict ADD COLUMN fitan_dict_value5 TEXT DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan_dict ADD COLUMN fitan_dict_value6 TEXT DEFAULT NULL")

				// With a left join, a variety whose style_id has no matching culture_style still
				// appears, with null style columns. Unlike the tables above, this has no IF NOT
				// EXISTS, so it fails if the view already exists.
				db.execSQL("""CREATE VIEW `view_GardeningVarietyWithColor` AS select v.id, v.client_id, v.crop_id, v.name, v.crop_name, s.culture_style_area_color, s.culture_style_line_color, s.culture_style_line_width, s.culture_style_line_style, s.culture_style_area_style, s.culture_style_area_transparent from gardening_variety v left join culture_style s on v.style_id = s.culture_style_id""")

				// CREATE IF NOT EXISTS alone would keep an old areas_cache with its old columns,
				// so the table is dropped first and its cached contents are lost.
				db.execSQL("DROP TABLE IF EXISTS `areas_cache`")
				db.execSQL("""CREATE TABLE IF NOT EXISTS `areas_cache` (`id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `user_layer_id` TEXT NOT NULL, `area_bounds` TEXT NOT NULL, `area_x` INTEGER NOT NULL, `area_y` INTEGER NOT NULL, `area_cropfields` TEXT NOT NULL, `area_cadasters` TEXT NOT NULL, `area_gardening_fields` TEXT NOT NULL, `area_gardening_sections` TEXT NOT NULL, `area_gardening_rows` TEXT NOT NULL, PRIMARY KEY(`id`))""")
			}
		}

		private val MIGRATION_204_205 = object : Migration(204, 205) {
			override fun migrate(db: SupportSQLiteDatabase) {
				Log.i(AppDb::class.simpleName, "Migration 204 -> 205")

				db.execSQL("""CREATE TABLE IF NOT EXISTS `fitan_template` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, `params` TEXT NOT NULL, `comment` TEXT, `sync_status` INTEGER NOT NULL DEFAULT 0, `sync_error` TEXT, PRIMARY KEY(`id`))""")
				// Existing fitan rows get a null template_id, meaning no template.
				db.execSQL("ALTER TABLE fitan ADD COLUMN template_id TEXT DEFAULT NULL")
			}
		}

		private val MIGRATION_205_206 = object : Migration(205, 206) {
			override fun migrate(db: SupportSQLiteDatabase) {
				// All new columns are nullable, so existing fitan rows hold null in each of them
				// until they are edited.
				db.execSQL("ALTER TABLE fitan ADD COLUMN `operation_qa` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `spreader_setup_accordance` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `fertilizer_rate_accordance` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `fertilizer_rate` REAL DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `fertilizer_spreading_width` REAL DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `ear_grains_count` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `ears_count` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `frame_plants_count` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `stalk_sqm` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `yield_over_plan` REAL DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `yield_over_plan_expected` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `risk_area` REAL DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `risk_reason` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `crop_loss_risk_degree` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `available_work_time_from` TEXT DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `available_work_time_to` TEXT DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `uncut_weeds_count` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `clods_count` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `crop_residue` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `sowing_depth` REAL DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `uncovered_seeds_count_tractor` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `uncovered_seeds_count_seeder` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `seed_supply_check_done` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `fan_speed_ok` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `soil_temperature_at_seeding_depth` REAL DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `seeding_rate` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `seeds_count_runm` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `row_spacing_width` REAL DEFAULT NULL")
			}
		}

		private val MIGRATION_206_207 = object : Migration(206, 207) {
			override fun migrate(db: SupportSQLiteDatabase) {
				Log.i(AppDb::class.simpleName, "Migration 206 -> 207")

				// Dropping app_user discards the stored user row, and the new layout has several
				// NOT NULL columns that old rows could not fill.
				db.execSQL("DROP TABLE IF EXISTS `app_user`")
				db.execSQL("""CREATE TABLE IF NOT EXISTS `app_user` (`user_id` TEXT NOT NULL, `user_login` TEXT NOT NULL, `user_password` TEXT, `user_name` TEXT, `user_surname` TEXT, `user_middlename` TEXT, `user_full_name` TEXT, `check_gps` INTEGER NOT NULL, `user_client_id` TEXT NOT NULL, `user_layer_id` TEXT, `user_layer_name` TEXT, `disable_photo_from_gallery` INTEGER NOT NULL, `writeoff_media_required` INTEGER NOT NULL, `features` TEXT NOT NULL, `deny_task_completion_without_fitan` INTEGER NOT NULL, `client_type` INTEGER NOT NULL, PRIMARY KEY(`user_id`))""")
			}
		}

		private val MIGRATION_207_208 = object : Migration(207, 208) {
			override fun migrate(db: SupportSQLiteDatabase) {
				Log.i(AppDb::class.simpleName, "Migration 207 -> 208")

				// The new primary key is the pair (user_id, user_layer_id), so one user can have
				// many layers, but no pair can appear twice.
				db.execSQL("DROP TABLE IF EXISTS `binding_layers`")
				db.execSQL("""CREATE TABLE IF NOT EXISTS `binding_layers` (`user_id` TEXT NOT NULL, `user_layer_id` TEXT NOT NULL, `user_layer_name` TEXT NOT NULL, `cluster_id` TEXT, `region_ids` TEXT, `inn` TEXT, `okpo` TEXT, `orgName` TEXT, `legalAddress` TEXT, `phone` TEXT, `ogrn` TEXT, `sync_status` INTEGER NOT NULL DEFAULT 0, `sync_error` TEXT, PRIMARY KEY(`user_id`, `user_layer_id`))""")
			}
		}

		private val MIGRATION_208_209 = object : Migration(208, 209) {
			override fun migrate(db: SupportSQLiteDatabase) {
				// These preference changes are not part of the database transaction and are not
				// undone if the migration fails.
				Log.i(AppDb::class.simpleName, "Migration 208 -> 209")

				// The "notify" preference used to be stored as a string; convert it to a boolean
				val notify = AgrohistoryApp.prefs.all["notify"] ?: false
				if (notify is String) {
					// apply() writes to disk in the background, while the in-memory value changes
					// at once.
					AgrohistoryApp.prefs.edit().putBoolean("notify", notify.toBoolean()).apply()
				}
			}
		}

		private val MIGRATION_209_210 = object : Migration(209, 210) {
			override fun migrate(db: SupportSQLiteDatabase) {
				Log.i(AppDb::class.simpleName, "Migration 209 -> 210")
				// This is set before any SQL runs and lives outside the database, so it stays true
				// even if a later statement throws and the schema changes are rolled back.
				DbHelper.needResync = true

				// Dropping the table discards all cached rows. The new layout stores each
				// cropfield as a BLOB.
				db.execSQL("DROP TABLE IF EXISTS `cropfield_fast`")
				db.execSQL("CREATE TABLE IF NOT EXISTS `cropfield_fast` (`cropfield_id` TEXT NOT NULL, `feature_id` TEXT, `client_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `cropfield_layer_id` TEXT, `current` INTEGER NOT NULL, `cropfield_binary` BLOB NOT NULL, PRIMARY KEY(`cropfield_id`))")
				// SQLite requires a default to add a NOT NULL column, so every existing cropfield
				// row gets sync_status 0.
				db.execSQL("ALTER TABLE cropfield ADD COLUMN `sync_status` INTEGER NOT NULL DEFAULT 0")
				db.execSQL("ALTER TABLE cropfield ADD COLUMN `sync_error` TEXT DEFAULT NULL")
				db.execSQL("ALTER TABLE cropfield ADD COLUMN `irrigation` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE cropfield ADD COLUMN `reclamation_mode` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE cropfield ADD COLUMN `fact_productivity_from_weighing` REAL DEFAULT NULL")
				db.execSQL("ALTER TABLE cropfield ADD COLUMN `comment` TEXT DEFAULT NULL")

				// SQLite cannot alter a view, so each view is dropped and created again with its
				// new column list.
				db.execSQL("DROP VIEW IF EXISTS `view_cropfieldWithStyleSimple`")
				// This view now selects fact_productivity_from_weighing, so it must be created
				// after that column is added to cropfield above.
				db.execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select a.cropfield_id, a.feature_id, a.fixed_id, a.cropfield_name, a.cropfield_square, cropfield_fact_square, a.cropfield_date_sowing, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start,a.cropfield_date_harvesting, a.client_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction, f.name as cluster_name, g.name as region_name, a.cut_rate, a.culture_id, a.fact_productivity_from_weighing from cropfield a left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') left join binding_layers c on c.user_layer_id = a.cropfield_layer_id left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id left join cluster f on f.id = c.cluster_id left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id where a.current = 1")

				// view_writeoffVisualData reads from view_cropfieldWithStyleSimple, so it is
				// rebuilt after that view.
				db.execSQL("DROP VIEW IF EXISTS `view_writeoffVisualData`")
				db.execSQL("CREATE VIEW `view_writeoffVisualData` AS select w.id, w.client_id, w.layer, w.creator, w.date, w.number, w.type, w.sync_status, u.user_full_name as creator_full_name, c.cropfield_name, c.culture_name, t.name as operation_type_name, e.user_full_name as executor_full_name, m.machine_manufacturer, m.machine_model, m.machine_nomer from writeoff w left join all_users u on u.user_id = w.creator left join all_users e on e.user_id = w.executor_id left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id left join agroper_type t on t.id = w.operation_type left join machine m on m.machine_id = w.machine_id")

				db.execSQL("DROP VIEW IF EXISTS `view_qualityEvaluationVisualData`")
				db.execSQL("CREATE VIEW `view_qualityEvaluationVisualData` AS select q.id, q.client_id, c.cropfield_id, c.cropfield_layer_id as layer_id, q.date, c.cropfield_name, d.dict_name as agroper_name, a.agroper_square, a.agroper_date_start, a.agroper_date_end, u.user_fio as user_name, q.evaluation_result, q.sync_status from quality_evaluation q left join agroper a on a.agroper_id = q.agroper_id left join cropfield c on c.cropfield_id = a.cropfield_id left join dict d on d.dict_id = a.agroper_subtype_id left join all_users u on u.user_id = q.user_id")

				// This runs last, after cropfield and the views that read it have their new shape.
				// The argument is the string cropfield.
				db.execSQL(
					SQLG.delete(T.modified_info, F.modified_info_object),
					U.arrStr("cropfield")
				)
			}
		}
	}
}
