package ru.beltarel.agrohistory.db

import android.util.Log
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.beltarel.agrohistory.util.U.arrStr

/**
 * The version comes from DbHelper.CURRENT_DB_VERSION. Raising it needs a Migration whose start and
 * end versions cover the new step.
 */
@Database(
    entities = [AllUsers::class,
        Cadaster::class,
        CadasterExt::class,
        Culture::class,
        CultureStage::class,
        CultureStyle::class,
        DefaultEnv::class,
        Directory::class,
        Fertilizer::class,
        Meteostation::class,
        MeteostationData::class,
        Seed::class,
        SoilProtection::class,
        FitanTask::class,
        FitanTemplate::class,
        FitanTemplateOperation::class,
        FitanTaskRow::class,
        FitanParam::class,
        FitanParamOption::class,
        FitanTemplateOperationColumnValue::class,
        FitanRowValue::class,
        AgroperType::class,
        AgroperSubtype::class,
        Machine::class,
        Tool::class,
        Stock::class,
        StockType::class,
        StockBalance::class,
        SentMessage::class,
        Notification::class,
        PeerToPeerChatSession::class,
        PeerToPeerMessagesData::class,
        SubscriberChatSession::class,
        SubscriberMessagesData::class,
        ChatSettings::class,
        AnyIds::class,
        Tile::class,
        AppCountWithEndTime::class,
        CropfieldFast::class,
        ProjectionMapInfo::class,
        MapFilter::class,
        Color::class,
        Vocabulary::class,
        AppVocabulary::class,
        MapColorForColor::class,
        MapStyle::class,
        AnimalDesease::class,
        AnimalVocabulary::class,
        AnimalFuel::class,
        AnimalVindication::class,
        AnimalType::class,
        AnimalBreed::class,
        AnimalStatus::class,
        AnimalGender::class,
        AnimalColor::class,
        AnimalDentition::class,
        AnimalPurpose::class,
        ModifiedInfo::class,
        BarcodeCounter::class,
        Nsi::class,
        RegistratorNorm::class,
        TileClientNew::class,
        Dictionary::class,
        AppDictionary::class,
        ClientError::class,
        ClientMount::class,
        WriteoffCombination::class,
        WriteoffPartial::class,
        Cattle::class,
        CattleLactationTask::class,
        CattleListEntry::class,
        RationAnimalsTypes::class,
        Compound::class,
        CompoundItem::class,
        FeedRation::class,
        FeedRationItem::class,
        Scale::class,
        MilkHistory::class,
        GardeningCrop::class,
        GardeningField::class,
        GardeningRow::class,
        GardeningSection::class,
        GardeningVariety::class,
        GardeningVermin::class,
        GardeningDisease::class,
        GardeningDamage::class,
        GardeningWeed::class,
        GardeningSectionDamage::class,
        GardeningSectionDisease::class,
        GardeningSectionVerminDamage::class,
        GardeningSectionWeedDamage::class,
        GardeningMovement::class,
        GardeningSectionHarvest::class,
        ViewCultureFull::class,
        ViewSeedFullName::class,
        ViewSupplyOrders::class,
        ViewProdCultures::class,
        ViewWriteoff::class,
        InfoRecord::class,
        KeyValue::class

    ], version = DbHelper.CURRENT_DB_VERSION)

/**
 * Room database holding every entity listed above. The companion object holds the hand-written
 * schema migrations between versions.
 */
abstract class AppDb : RoomDatabase() {
    companion object {
        /**
         * Upgrade from 215 to 216. Four tables are rebuilt from scratch instead of altered, so
         * their contents are discarded.
         */
        private val MIGRATION_215_216: Migration = object : Migration(215, 216) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 215 -> 216")

                // Raised before any statement runs. Four tables are dropped and recreated below,
                // so their local rows are gone after this migration, and this flag is what this
                // code leaves behind to mark that.
                DbHelper.needResync = true

                // Children are dropped before the tables they reference: agroper_suboperations
                // before agroper, and writeoff before agroper_type. If foreign keys are enforced,
                // a dropped parent never has rows still pointing at it.
                db.execSQL("DROP TABLE IF EXISTS `agroper_suboperations`")
                db.execSQL("DROP TABLE IF EXISTS `agroper`")
                db.execSQL("DROP TABLE IF EXISTS `writeoff`")
                db.execSQL("DROP TABLE IF EXISTS `writeoff_consumption`")

                db.execSQL("DROP TABLE IF EXISTS `agroper_type`")
                // Room checks each table after migration against its entity. Column names, types,
                // NOT NULL, defaults, primary key order, foreign keys and index names here must
                // match the entity exactly, or opening the database fails.
                db.execSQL("CREATE TABLE IF NOT EXISTS `agroper_type` (`id` INTEGER NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, `for_writeoffs` INTEGER NOT NULL, PRIMARY KEY(`id`, `client_id`))")

                db.execSQL("CREATE TABLE IF NOT EXISTS `writeoff_consumption` (`id` TEXT NOT NULL, `combination_id` TEXT NOT NULL, `amount` REAL NOT NULL, `date` INTEGER NOT NULL, `feature_id` TEXT, `operation_type` INTEGER, `machine_id` TEXT, `executor_id` TEXT, `stock_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`combination_id`) REFERENCES `writeoff_combination`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`executor_id`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`machine_id`) REFERENCES `machine`(`machine_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`stock_id`) REFERENCES `stock`(`stock_id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_consumption_combination_id` ON `writeoff_consumption` (`combination_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_consumption_executor_id` ON `writeoff_consumption` (`executor_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_consumption_machine_id` ON `writeoff_consumption` (`machine_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_consumption_stock_id` ON `writeoff_consumption` (`stock_id`)")

                // The foreign key on (operation_type, client_id) points at agroper_type's
                // composite primary key (id, client_id). The column order must stay the same in
                // both places.
                db.execSQL("CREATE TABLE IF NOT EXISTS `writeoff` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `layer` TEXT NOT NULL, `year` INTEGER NOT NULL, `date` INTEGER NOT NULL, `prefix` TEXT NOT NULL DEFAULT '', `number` INTEGER NOT NULL, `creator` TEXT, `type` INTEGER NOT NULL, `feature_id` TEXT, `operation_type` INTEGER, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, `machine_id` TEXT, `executor_id` TEXT, `consignments_from_qr` INTEGER, `date_str` TEXT, `is_approved` INTEGER NOT NULL, `approval_date` TEXT, `approver_id` TEXT, `frp_id` TEXT, `note` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`creator`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`operation_type`, `client_id`) REFERENCES `agroper_type`(`id`, `client_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`executor_id`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`machine_id`) REFERENCES `machine`(`machine_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_creator` ON `writeoff` (`creator`)")
                // This index covers both columns of the composite foreign key, in the same order,
                // to match the entity's index definition.
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_operation_type` ON `writeoff` (`operation_type`, `client_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_executor_id` ON `writeoff` (`executor_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_machine_id` ON `writeoff` (`machine_id`)")

                // Parent tables are created before their children: agroper before
                // agroper_suboperations, and agroper_type before writeoff.
                db.execSQL("CREATE TABLE IF NOT EXISTS `agroper` (`agroper_id` TEXT NOT NULL, `cropfield_id` TEXT NOT NULL, `agroper_subtype_id` TEXT NOT NULL, `agroper_status_id` INTEGER NOT NULL, `agroper_ground_inspection_user` TEXT, `agroper_date_start` TEXT NOT NULL, `agroper_date_end` TEXT NOT NULL, `agroper_square` REAL NOT NULL, `agroper_comment` TEXT, `agroper_plan_samples` TEXT, `agroper_ground_inspections` TEXT, `agroper_ground_inspection_params` TEXT, `agroper_incomplete_work` INTEGER NOT NULL, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, PRIMARY KEY(`agroper_id`), FOREIGN KEY(`cropfield_id`) REFERENCES `cropfield`(`cropfield_id`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`agroper_ground_inspection_user`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`agroper_subtype_id`) REFERENCES `agroper_subtype`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_agroper_cropfield_id` ON `agroper` (`cropfield_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_agroper_ground_inspection_user` ON `agroper` (`agroper_ground_inspection_user`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_agroper_subtype_id` ON `agroper` (`agroper_subtype_id`)")

                db.execSQL("CREATE TABLE IF NOT EXISTS `agroper_suboperations` (`suboperation_id` TEXT NOT NULL, `agroper_id` TEXT NOT NULL, `user_id` TEXT, `suboperation_date_start` TEXT NOT NULL, `suboperation_date_end` TEXT NOT NULL, `suboperation_square` REAL NOT NULL, `machine_id` TEXT, `tool_id` TEXT, `seed_id` TEXT, `variety_amount` REAL NOT NULL, `plan_type` INTEGER NOT NULL, `suboperation_comment` TEXT, `quality_control` REAL, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, `tools_amount` INTEGER, `variety_amount_manual` REAL, `creator_id` TEXT, `created` TEXT, `square_manual` REAL NOT NULL, `fuel` REAL, `fuel_norm` REAL, `fuel_total` REAL, `distance` REAL, `quota` REAL, `engine_work_time` REAL, `total_time` REAL, `is_night_shift` INTEGER, `stock_id` TEXT, `supervisor_id` TEXT, `responsible_id` TEXT, `route_id` TEXT, `series` INTEGER, `exported_1c` INTEGER, `is_timing` INTEGER, `speedometer_start` REAL, `speedometer_end` REAL, `rides_with_load` INTEGER, `rides_without_load` INTEGER, `total_mileage` REAL, `transported_tons` REAL, `traffic_volume` REAL, `approved` INTEGER, `brigade_work` INTEGER, `brigade_percent` REAL, `last_date_recalculate_area` TEXT, `expense_account_id` TEXT, `expense_account_value` TEXT, `fuel_start_amount` REAL, `fuel_end_amount` REAL, `data_filling_method` INTEGER, PRIMARY KEY(`suboperation_id`), FOREIGN KEY(`agroper_id`) REFERENCES `agroper`(`agroper_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`user_id`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`seed_id`) REFERENCES `seed`(`seed_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`machine_id`) REFERENCES `machine`(`machine_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`tool_id`) REFERENCES `tool`(`tool_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_agroper_id` ON `agroper_suboperations` (`agroper_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_user_id` ON `agroper_suboperations` (`user_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_seed_id` ON `agroper_suboperations` (`seed_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_machine_id` ON `agroper_suboperations` (`machine_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_tool_id` ON `agroper_suboperations` (`tool_id`)")

                // Drop the stored modification info of the recreated tables
                val sql = SQLG.delete(
                    T.modified_info,
                    F.modified_info_object
                )
                // The delete statement is built once and run once per object name. Only
                // modification entries keyed "agroper" and "writeoff" are removed. Entries for
                // other objects stay.
                var params = arrStr("agroper")
                db.execSQL(sql, params)

                params = arrStr("writeoff")
                db.execSQL(sql, params)
            }
        }

        /**
         * Upgrade from 216 to 217. It adds an is_deleted flag to many tables, rebuilds the views
         * that read that flag, and rebuilds fitan_param_option with a composite key.
         */
        private val MIGRATION_216_217: Migration = object : Migration(216, 217) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 216 -> 217")

                DbHelper.needResync = true

                // SQLite can only add a NOT NULL column when it has a default. Every existing row
                // gets 0 here.
                db.execSQL("ALTER TABLE agroper_type ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE agroper_subtype ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE cadaster ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE culture ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE culture_stage ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE culture_style ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE directory ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE fertilizer ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE seed ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE soil_protection ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE fitan_task ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE fitan_template ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE gardening_crop ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE gardening_disease ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE gardening_field ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE gardening_row ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE gardening_section ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE gardening_variety ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE machine ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE stock ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE tool ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE all_users ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")

                // The views are recreated after the ALTERs because they select is_deleted, which
                // exists only once those columns are added.
                db.execSQL("DROP VIEW IF EXISTS `view_CultureWithColor`")
                // Room also compares each view's stored SQL text with its declared query. Any
                // change to this text, including spaces and line breaks, must be made in both
                // places.
                db.execSQL("CREATE VIEW `view_CultureWithColor` AS select a.culture_id, a.culture_name, a.culture_client, a.is_deleted, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent from culture a left join culture_style b on a.culture_style = b.culture_style_id")

                db.execSQL("DROP VIEW IF EXISTS `view_SeedFullName`")
                // The newlines and indentation are part of the stored view text, so they count in
                // Room's comparison.
                db.execSQL("CREATE VIEW `view_SeedFullName` AS select s.seed_id, s.seed_client_id, c.culture_id, s.seed_reproduction, v.variety_name, c.culture_name, s.is_deleted from seed s\n                    left join variety v on s.variety_id = v.variety_id\n                    left join culture c on v.culture_id = c.culture_id\n                    order by c.culture_name, v.variety_name, s.seed_reproduction")


                db.execSQL("DROP VIEW IF EXISTS `view_writeoffVisualData`")
                // The integer w.date is exposed as date_old, and the text w.date_str takes the
                // name date. Readers of this view see the text value under date.
                db.execSQL("CREATE VIEW `view_writeoffVisualData` AS select w.id, w.client_id, w.layer, w.feature_id, w.creator, w.date as date_old, w.date_str as date, w.number, w.type, w.sync_status, u.user_full_name as creator_full_name, c.cropfield_name, c.culture_name, t.name as operation_type_name, e.user_full_name as executor_full_name, m.machine_manufacturer, m.machine_model, m.machine_nomer, f.user_full_name as frp_full_name, w.note, w.is_approved, u.is_deleted as creator_deleted, e.is_deleted as executor_deleted, f.is_deleted as frp_deleted, m.is_deleted as machine_deleted from writeoff w left join all_users u on u.user_id = w.creator left join all_users e on e.user_id = w.executor_id left join all_users f on f.user_id = w.frp_id left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id left join agroper_type t on t.id = w.operation_type left join machine m on m.machine_id = w.machine_id")

                // Only the rows are removed. The cropfield_fast table and its schema stay as they
                // are.
                db.execSQL("DELETE FROM `cropfield_fast`")


                // SQLite cannot change a primary key with ALTER. The table is dropped and rebuilt
                // with (id, client_id) as the key, and its existing rows are lost.
                db.execSQL("DROP TABLE IF EXISTS `fitan_param_option`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `fitan_param_option` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `param_id` TEXT NOT NULL, `name` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, PRIMARY KEY(`id`, `client_id`), FOREIGN KEY(`param_id`) REFERENCES `fitan_param`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_fitan_param_option_param_id` ON `fitan_param_option` (`param_id`)")


                // Drop the stored modification info of the changed tables
                val sql = SQLG.delete(
                    T.modified_info,
                    F.modified_info_object
                )
                // This list of object names is kept separately from the ALTER list above, and the
                // two are not identical. When a table is added or removed, edit each list on its
                // own.
                var params = arrStr("agroper_type")
                db.execSQL(sql, params)

                params = arrStr("agroper_subtype")
                db.execSQL(sql, params)

                params = arrStr("cadaster")
                db.execSQL(sql, params)

                params = arrStr("culture")
                db.execSQL(sql, params)

                params = arrStr("culture_style")
                db.execSQL(sql, params)

                params = arrStr("directory")
                db.execSQL(sql, params)

                params = arrStr("fertilizer")
                db.execSQL(sql, params)

                params = arrStr("seed")
                db.execSQL(sql, params)

                params = arrStr("soil_protection")
                db.execSQL(sql, params)

                params = arrStr("fitan_task")
                db.execSQL(sql, params)

                params = arrStr("fitan_template")
                db.execSQL(sql, params)

                params = arrStr("gardening_crop")
                db.execSQL(sql, params)

                params = arrStr("gardening_disease")
                db.execSQL(sql, params)

                params = arrStr("gardening_vermin")
                db.execSQL(sql, params)

                params = arrStr("gardening_weed")
                db.execSQL(sql, params)

                params = arrStr("gardening_damage")
                db.execSQL(sql, params)

                params = arrStr("gardening_field")
                db.execSQL(sql, params)

                params = arrStr("gardening_row")
                db.execSQL(sql, params)

                params = arrStr("gardening_section")
                db.execSQL(sql, params)

                params = arrStr("gardening_variety")
                db.execSQL(sql, params)

                params = arrStr("machine")
                db.execSQL(sql, params)

                params = arrStr("stock")
                db.execSQL(sql, params)

                params = arrStr("tool")
                db.execSQL(sql, params)

                params = arrStr("all_users")
                db.execSQL(sql, params)

                params = arrStr("fitan_param")
                db.execSQL(sql, params)
            }
        }
    }
}
