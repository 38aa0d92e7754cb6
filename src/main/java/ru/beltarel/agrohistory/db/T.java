/*
 * Describes each table as data: every enum constant builds one TableDef during class
 * initialisation by passing a list of cdef entries to tdef, and getTableDef returns that object to
 * any code holding the constant as an ITable. Each cdef pairs an F member with an FType of
 * PrimaryKey, NotNull or AllowNull. Some entries add a trailing string literal, and six entries
 * also name another constant, an F member and an FKType. Enum constructors run in declaration
 * order, so any constant named inside another constant's cdef list must be declared above it.
 */
package ru.beltarel.agrohistory.db;

import static ru.beltarel.agrohistory.db.TableDef.cdef;
import static ru.beltarel.agrohistory.db.TableDef.tdef;

/**
 * Each constant's name() is its identifier exactly as written, so app_user yields "app_user" and
 * valueOf("app_user") finds it again. Renaming or reordering a constant changes name(), valueOf
 * and ordinal() results for any code that relies on them.
 */
public enum T implements ITable {

    /**
     * Eleven entries with user_id as the only PrimaryKey. disable_photo_from_gallery is the only
     * entry here with a trailing "0" argument, and check_gps, user_client_id and user_login are
     * the other non-key NotNull columns.
     */
    app_user(tdef(
            cdef(F.user_id, FType.PrimaryKey),
            cdef(F.user_login, FType.NotNull),
            cdef(F.user_password, FType.AllowNull),
            cdef(F.user_name, FType.AllowNull),
            cdef(F.user_surname, FType.AllowNull),
            cdef(F.user_middlename, FType.AllowNull),
            cdef(F.user_layer_id, FType.AllowNull),
            cdef(F.user_layer_name, FType.AllowNull),
            cdef(F.check_gps, FType.NotNull),
            cdef(F.user_client_id, FType.NotNull),
            cdef(F.disable_photo_from_gallery, FType.NotNull, "0")
    )),

    /**
     * Two entries marked PrimaryKey, user_id and user_layer_id, so the pair together identifies a
     * row, and one user_id can appear with several user_layer_id values.
     */
    binding_layers(tdef(
            cdef(F.user_id, FType.PrimaryKey),
            cdef(F.user_layer_id, FType.PrimaryKey),
            cdef(F.user_layer_name, FType.NotNull)
    )),
    /**
     * Shares user_id, login, name parts and user_client_id with app_user but has no password or
     * layer columns. It adds user_fio, which app_user lacks.
     */
    all_users(tdef(
            cdef(F.user_id, FType.PrimaryKey),
            cdef(F.user_login, FType.NotNull),
            cdef(F.user_name, FType.AllowNull),
            cdef(F.user_surname, FType.AllowNull),
            cdef(F.user_middlename, FType.AllowNull),
            cdef(F.user_fio, FType.AllowNull),
            cdef(F.user_client_id, FType.NotNull)
    )),
    /**
     * Keyed by user_id together with setting_key; setting_value is AllowNull, so a row may exist
     * for a key with no value stored.
     */
    setting(tdef(
            cdef(F.user_id, FType.PrimaryKey),
            cdef(F.setting_key, FType.PrimaryKey),
            cdef(F.setting_value, FType.AllowNull)
    )),
    /**
     * Four of the five entries are PrimaryKey (user_id, year, modified_info_object,
     * user_layer_id). Only modified_id lies outside the key, and it is NotNull.
     */
    modified_info(tdef(
            cdef(F.user_id, FType.PrimaryKey),
            cdef(F.year, FType.PrimaryKey),
            cdef(F.modified_info_object, FType.PrimaryKey),
            cdef(F.user_layer_id, FType.PrimaryKey),
            cdef(F.modified_id, FType.NotNull)
    )),
    /**
     * The key is the three entries cropfield_id, user_id and year, so the same cropfield_id may be
     * stored once per user and year. All eighteen other entries are AllowNull. culture_id and
     * variety_id carry no link argument, unlike culture_id in culture_stage.
     */
    cropfield(tdef(
                    cdef(F.cropfield_id, FType.PrimaryKey),
                    cdef(F.user_id, FType.PrimaryKey),
                    cdef(F.year, FType.PrimaryKey),
                    cdef(F.feature_id, FType.AllowNull),
                    cdef(F.cropfield_name, FType.AllowNull),
                    cdef(F.cropfield_square, FType.AllowNull),
                    cdef(F.cropfield_date_sowing, FType.AllowNull),
                    cdef(F.culture_id, FType.AllowNull),
                    cdef(F.variety_id, FType.AllowNull),
                    cdef(F.cropfield_index_ndvi, FType.AllowNull),
                    cdef(F.cropfield_shape, FType.AllowNull),
                    cdef(F.cropfield_shape_color, FType.AllowNull),
                    cdef(F.cropfield_aho_points, FType.AllowNull),
                    cdef(F.cropfield_layer_id, FType.AllowNull),
                    cdef(F.cropfield_is_new, FType.AllowNull),
                    cdef(F.cropfield_center_point, FType.AllowNull),
                    cdef(F.cropfield_boundaries, FType.AllowNull),
                    cdef(F.cropfield_is_edit, FType.AllowNull),
                    cdef(F.cropfield_productivity, FType.AllowNull),
                    cdef(F.cropfield_fact_productivity, FType.AllowNull),
                    cdef(F.cropfield_region_id, FType.AllowNull)
            )
    ),
    /**
     * Uses the same three-entry key as cropfield, so a row here lines up with a cropfield row by
     * cropfield_id, user_id and year. cropfield_binary is the only NotNull payload column.
     */
    cropfield_fast(tdef(
            cdef(F.cropfield_id, FType.PrimaryKey),
            cdef(F.user_id, FType.PrimaryKey),
            cdef(F.year, FType.PrimaryKey),
            cdef(F.cropfield_layer_id, FType.AllowNull),
            cdef(F.cropfield_binary, FType.NotNull)
    )),
    /**
     * No entry is marked PrimaryKey, and all four columns are NotNull, so the declared key alone
     * does not stop two rows from repeating the same user_id, year and user_layer_id.
     */
    surroundings_cache(tdef(
            cdef(F.user_id, FType.NotNull),
            cdef(F.year, FType.NotNull),
            cdef(F.user_layer_id, FType.NotNull),
            cdef(F.surrounding, FType.NotNull)
    )),
    /**
     * Like surroundings_cache, it has no PrimaryKey entry, and every column is NotNull. It differs
     * only by splitting its payload into tile_bounds and tile_cropfields.
     */
    tiles_cache(tdef(
            cdef(F.user_id, FType.NotNull),
            cdef(F.year, FType.NotNull),
            cdef(F.user_layer_id, FType.NotNull),
            cdef(F.tile_bounds, FType.NotNull),
            cdef(F.tile_cropfields, FType.NotNull)
    )),
    /**
     * Keyed by cropfield_id alone, with no user_id or year, unlike cropfield. A cropfield_id
     * shared across users or years therefore maps to a single row here.
     */
    meteo(tdef(
            cdef(F.cropfield_id, FType.PrimaryKey),
            cdef(F.meteo_sync_time, FType.NotNull),
            cdef(F.meteo_json, FType.NotNull)
    )),
    /**
     * The link string itself is the key, and the content column is NotNull.
     */
    meteo_images(tdef(
            cdef(F.meteo_image_link, FType.PrimaryKey),
            cdef(F.meteo_image_content, FType.NotNull)
    )),

    /**
     * The key is agroper_id, user_id and year, the same key shape as cropfield. cropfield_id and
     * agroper_status_id are the only NotNull columns outside the key, and cropfield_id has no link
     * argument pointing at cropfield.
     */
    agroper(tdef(
            cdef(F.agroper_id, FType.PrimaryKey),
            cdef(F.user_id, FType.PrimaryKey),
            cdef(F.year, FType.PrimaryKey),
            cdef(F.cropfield_id, FType.NotNull),
            cdef(F.agroper_subtype_id, FType.AllowNull),
            cdef(F.agroper_status_id, FType.NotNull),
            cdef(F.agroper_date_start, FType.AllowNull),
            cdef(F.agroper_date_end, FType.AllowNull),
            cdef(F.agroper_square, FType.AllowNull),
            cdef(F.agroper_samples, FType.AllowNull),
            cdef(F.agroper_comment, FType.AllowNull),
            cdef(F.agroper_edit, FType.AllowNull),
            cdef(F.agroper_ground_inspections, FType.AllowNull),
            cdef(F.agroper_ground_inspection_params, FType.AllowNull),
            cdef(F.agroper_is_delete, FType.AllowNull),
            cdef(F.agroper_ground_inspection_user, FType.AllowNull)
    )),

    /**
     * This constant is the target of culture_stage's culture_id link, so it must stay declared
     * above culture_stage. culture_style is a NotNull column with no link to the culture_style
     * constant.
     */
    culture(tdef(
            cdef(F.culture_id, FType.PrimaryKey),
            cdef(F.culture_name, FType.NotNull),
            cdef(F.culture_style, FType.NotNull),
            cdef(F.culture_client, FType.NotNull),
            cdef(F.culture_icon, FType.AllowNull),
            cdef(F.culture_status, FType.AllowNull)
    )),
    /**
     * Ten entries keyed by culture_style_id. The six line and area drawing entries are all
     * NotNull, while path, name and client may be null.
     */
    culture_style(tdef(
            cdef(F.culture_style_id, FType.PrimaryKey),
            cdef(F.culture_style_path, FType.AllowNull),
            cdef(F.culture_style_line_color, FType.NotNull),
            cdef(F.culture_style_line_width, FType.NotNull),
            cdef(F.culture_style_line_style, FType.NotNull),
            cdef(F.culture_style_area_color, FType.NotNull),
            cdef(F.culture_style_area_style, FType.NotNull),
            cdef(F.culture_style_area_transparent, FType.NotNull),
            cdef(F.culture_style_name, FType.AllowNull),
            cdef(F.culture_style_client, FType.AllowNull)
    )),
    /**
     * culture_id links back to culture with FKType.Cascade and is NotNull. This constant is in
     * turn named by fitan's fitan_stage, so it must stay above fitan.
     */
    culture_stage(tdef(
            cdef(F.culture_stage_id, FType.PrimaryKey),
            cdef(F.culture_id, FType.NotNull, culture, F.culture_id, FKType.Cascade),
            cdef(F.culture_stage_name, FType.NotNull),
            cdef(F.culture_stage_scale, FType.AllowNull),
            cdef(F.culture_stage_sort_order, FType.AllowNull)
    )),
    /**
     * Thirty entries keyed by task_id alone. Apart from performer, author, description and
     * task_edited, every column is NotNull, including all nineteen task_is_ entries. This constant
     * is named by fitan's task_id link, so it must stay declared above fitan.
     */
    fitan_task(tdef(
            cdef(F.task_id, FType.PrimaryKey),
            cdef(F.task_client_id, FType.NotNull),
            cdef(F.year, FType.NotNull),
            cdef(F.feature_id, FType.NotNull),
            cdef(F.task_created_at, FType.NotNull),
            cdef(F.task_deadline, FType.NotNull),

            cdef(F.task_performer, FType.AllowNull),
            cdef(F.task_author, FType.AllowNull),
            cdef(F.task_description, FType.AllowNull),
            cdef(F.task_status, FType.NotNull),

            cdef(F.task_is_state, FType.NotNull),
            cdef(F.task_is_stage, FType.NotNull),
            cdef(F.task_is_scale, FType.NotNull),
            cdef(F.task_is_thickness, FType.NotNull),
            cdef(F.task_is_length, FType.NotNull),
            cdef(F.task_is_ndvi, FType.NotNull),
            cdef(F.task_is_ntester, FType.NotNull),
            cdef(F.task_is_depth_of_setting, FType.NotNull),
            cdef(F.task_is_count_plants_sqm, FType.NotNull),
            cdef(F.task_is_count_plants_runm, FType.NotNull),
            cdef(F.task_is_count_productive_stalk_sqm, FType.NotNull),
            cdef(F.task_is_count_productive_stalk_runm, FType.NotNull),
            cdef(F.task_is_disease, FType.NotNull),
            cdef(F.task_is_weed, FType.NotNull),
            cdef(F.task_is_vermin, FType.NotNull),
            cdef(F.task_is_danger_degree, FType.NotNull),
            cdef(F.task_is_scale_bbch, FType.NotNull),
            cdef(F.task_is_deleted, FType.NotNull),
            cdef(F.task_is_new, FType.NotNull),
            cdef(F.task_edited, FType.AllowNull)
    )),
    /**
     * The key is fitan_id, user_id and year. Two entries link to earlier constants with
     * FKType.SetNull: fitan_stage to culture_stage and task_id to fitan_task, and both are
     * AllowNull. fitan_is_edit, fitan_type, fitan_kind and sync_status are NotNull with a trailing
     * "0"; every other non-key column is AllowNull.
     */
    fitan(tdef(
            cdef(F.fitan_id, FType.PrimaryKey),
            cdef(F.user_id, FType.PrimaryKey),
            cdef(F.year, FType.PrimaryKey),
            cdef(F.feature_id, FType.AllowNull),
            cdef(F.fitan_user, FType.AllowNull),
            cdef(F.fitan_dt, FType.AllowNull),
            cdef(F.fitan_point_id, FType.AllowNull),
            cdef(F.fitan_coordinates, FType.AllowNull),
            cdef(F.fitan_image_id, FType.AllowNull),
            cdef(F.fitan_state, FType.AllowNull),
            cdef(F.fitan_stage, FType.AllowNull, culture_stage, F.culture_stage_id, FKType.SetNull),
            cdef(F.fitan_scale, FType.AllowNull),
            cdef(F.fitan_thickness, FType.AllowNull),
            cdef(F.fitan_length, FType.AllowNull),
            cdef(F.fitan_ndvi, FType.AllowNull),
            cdef(F.fitan_ntester, FType.AllowNull),
            cdef(F.fitan_depth_of_setting, FType.AllowNull),
            cdef(F.fitan_count_plants_sqm, FType.AllowNull),
            cdef(F.fitan_count_plants_runm, FType.AllowNull),
            cdef(F.fitan_count_productive_stalk_sqm, FType.AllowNull),
            cdef(F.fitan_count_productive_stalk_runm, FType.AllowNull),
            cdef(F.fitan_modified_id, FType.AllowNull),
            cdef(F.fitan_is_delete, FType.AllowNull),
            cdef(F.fitan_is_new, FType.AllowNull),
            cdef(F.fitan_comment, FType.AllowNull),
            cdef(F.fitan_danger_rate, FType.AllowNull),
            cdef(F.fitan_scale_bbch, FType.AllowNull),
            cdef(F.task_id, FType.AllowNull, fitan_task, F.task_id, FKType.SetNull),
            cdef(F.fitan_is_edit, FType.NotNull, "0"),

            cdef(F.fitan_type, FType.NotNull, "0"),
            cdef(F.fitan_garden_field, FType.AllowNull),
            cdef(F.fitan_row, FType.AllowNull),
            cdef(F.fitan_kind, FType.NotNull, "0"),
            cdef(F.fitan_trees_count, FType.AllowNull),
            cdef(F.fitan_fruit_diameter, FType.AllowNull),
            cdef(F.fitan_fruit_weight, FType.AllowNull),
            cdef(F.fitan_fruits_count, FType.AllowNull),
            cdef(F.fitan_scab_degree, FType.AllowNull),
            cdef(F.fitan_powdery_mildew_degree, FType.AllowNull),
            cdef(F.fitan_mites_count, FType.AllowNull),
            cdef(F.fitan_codling_moth_degree, FType.AllowNull),
            cdef(F.fitan_blossom_rate, FType.AllowNull),
            
            cdef(F.sync_status, FType.NotNull, "0"),
            cdef(F.sync_error, FType.AllowNull),
            
            cdef(F.fitan_soil_moisture, FType.AllowNull),
            cdef(F.fitan_soil_temperature, FType.AllowNull),
            cdef(F.fitan_wind_speed, FType.AllowNull),
            cdef(F.fitan_tillage_depth, FType.AllowNull)
    )),
    /**
     * Keyed by fitan_dict_id and fitan_id together. fitan_id has no link argument to fitan, and
     * the four value entries are AllowNull, so a row may fill any subset of them.
     */
    fitan_dict(tdef(
            cdef(F.fitan_dict_id, FType.PrimaryKey),
            cdef(F.fitan_id, FType.PrimaryKey),
            cdef(F.dict_type, FType.NotNull),
            cdef(F.dict_id, FType.NotNull),
            cdef(F.fitan_dict_value1, FType.AllowNull),
            cdef(F.fitan_dict_value2, FType.AllowNull),
            cdef(F.fitan_dict_value3, FType.AllowNull),
            cdef(F.fitan_dict_value4, FType.AllowNull)
    )),
    /**
     * Keyed by dict_id alone. dict_type, dict_name and dict_client_id are all NotNull; fitan_dict
     * repeats both dict_type and dict_id as plain NotNull columns.
     */
    dict(tdef(
            cdef(F.dict_id, FType.PrimaryKey),
            cdef(F.dict_type, FType.NotNull),
            cdef(F.dict_name, FType.NotNull),
            cdef(F.dict_client_id, FType.NotNull)
    )),

    /**
     * The key is suboperation_id, agroper_id and year, while user_id is only AllowNull here,
     * unlike agroper where it is part of the key. plan_type is the only NotNull column outside the
     * key.
     */
    agroper_suboperations(tdef(
            cdef(F.suboperation_id, FType.PrimaryKey),
            cdef(F.agroper_id, FType.PrimaryKey),
            cdef(F.year, FType.PrimaryKey),
            cdef(F.user_id, FType.AllowNull),
            cdef(F.suboperation_date_start, FType.AllowNull),
            cdef(F.suboperation_date_end, FType.AllowNull),
            cdef(F.suboperation_square, FType.AllowNull),
            cdef(F.suboperation_edit, FType.AllowNull),
            cdef(F.machine_id, FType.AllowNull),
            cdef(F.tool_id, FType.AllowNull),
            cdef(F.variety_id, FType.AllowNull),
            cdef(F.variety_amount, FType.AllowNull),
            cdef(F.suboperation_is_new, FType.AllowNull),
            cdef(F.plan_type, FType.NotNull),
            cdef(F.suboperation_comment, FType.AllowNull),
            cdef(F.quality_control, FType.AllowNull)
    )),
    /**
     * fertilizer_id is NotNull but not part of the key. Rows are identified by suboperation_id
     * with fertilizer_dict_id, so each fertilizer_dict_id can appear at most once per
     * suboperation_id.
     */
    suboperation_fertilizer(tdef(
            cdef(F.fertilizer_id, FType.NotNull),
            cdef(F.suboperation_id, FType.PrimaryKey),
            cdef(F.fertilizer_dict_id, FType.PrimaryKey),
            cdef(F.fertilizer_amount, FType.NotNull),
            cdef(F.fertilizer_norm, FType.NotNull)
    )),
    /**
     * Mirrors suboperation_fertilizer: soil_protection_id sits outside the key of suboperation_id
     * plus soil_protection_dict_id, and it adds a NotNull soil_protection_unit that the fertilizer
     * form does not have.
     */
    suboperation_soil_protection(tdef(
            cdef(F.soil_protection_id, FType.NotNull),
            cdef(F.suboperation_id, FType.PrimaryKey),
            cdef(F.soil_protection_dict_id, FType.PrimaryKey),
            cdef(F.soil_protection_amount, FType.NotNull),
            cdef(F.soil_protection_unit, FType.NotNull),
            cdef(F.soil_protection_norm, FType.NotNull)
    )),
    /**
     * Keyed by feature_id and year; ref_id, croprotation_index and user_client_id are NotNull but
     * not part of the key.
     */
    croprotation(tdef(
            cdef(F.ref_id, FType.NotNull),
            cdef(F.feature_id, FType.PrimaryKey),
            cdef(F.year, FType.PrimaryKey),
            cdef(F.croprotation_index, FType.NotNull),
            cdef(F.user_client_id, FType.NotNull)
    )),
    /**
     * Twelve entries keyed by machine_id. machine_relation_layers is the only NotNull column
     * besides the key, which is the reverse of tool, where tool_relation_layers is AllowNull.
     */
    machine(tdef(
            cdef(F.machine_id, FType.PrimaryKey),
            cdef(F.machine_type, FType.AllowNull),
            cdef(F.machine_manufacturer, FType.AllowNull),
            cdef(F.machine_model, FType.AllowNull),
            cdef(F.machine_nomer, FType.AllowNull),
            cdef(F.machine_id_client, FType.AllowNull),
            cdef(F.machine_photo, FType.AllowNull),
            cdef(F.machine_terminal_type, FType.AllowNull),
            cdef(F.machine_terminal_number, FType.AllowNull),
            cdef(F.machine_terminal_id, FType.AllowNull),
            cdef(F.machine_status, FType.AllowNull),
            cdef(F.machine_relation_layers, FType.NotNull)
    )),
    /**
     * Keyed by machine_id and track_time, so one machine has at most one row per time value.
     * Latitude and longitude are both NotNull.
     */
    track(tdef(
            cdef(F.machine_id, FType.PrimaryKey),
            cdef(F.track_time, FType.PrimaryKey),
            cdef(F.track_latitude, FType.NotNull),
            cdef(F.track_longitude, FType.NotNull)
    )),
    /**
     * Eight entries keyed by tool_id. Type, manufacturer, model, aggregate width and RFID label
     * number are NotNull, while relation layers and client id are AllowNull.
     */
    tool(tdef(
            cdef(F.tool_id, FType.PrimaryKey),
            cdef(F.tool_type, FType.NotNull),
            cdef(F.tool_manufacturer, FType.NotNull),
            cdef(F.tool_model, FType.NotNull),
            cdef(F.tool_aggregate_width, FType.NotNull),
            cdef(F.tool_rfid_label_number, FType.NotNull),
            cdef(F.tool_relation_layers, FType.AllowNull),
            cdef(F.tool_id_client, FType.AllowNull)
    )),
    /**
     * Keyed by cropfield_id and ndvi_date, giving at most one ndvi_value per field per date. The
     * value itself is AllowNull.
     */
    ndvi(tdef(
            cdef(F.cropfield_id, FType.PrimaryKey),
            cdef(F.ndvi_date, FType.PrimaryKey),
            cdef(F.ndvi_value, FType.AllowNull)
    )),
    /**
     * Same key shape as ndvi (cropfield_id plus a date); the four weather measures are all
     * AllowNull.
     */
    meteo_history(tdef(
            cdef(F.cropfield_id, FType.PrimaryKey),
            cdef(F.meteo_history_date, FType.PrimaryKey),
            cdef(F.meteo_history_prcp, FType.AllowNull),
            cdef(F.meteo_history_tmax, FType.AllowNull),
            cdef(F.meteo_history_tmin, FType.AllowNull),
            cdef(F.meteo_history_tavg, FType.AllowNull)
    )),
    /**
     * culture_id is NotNull but carries no link argument to culture, unlike the culture_id entry
     * in culture_stage.
     */
    variety(tdef(
            cdef(F.variety_id, FType.PrimaryKey),
            cdef(F.culture_id, FType.NotNull),
            cdef(F.variety_name, FType.AllowNull)
    )),
    /**
     * Ends with the code1C, sync_status and sync_error trio, with sync_status NotNull and given
     * "0", that soil_protection, fertilizer and stock also carry.
     */
    seed(tdef(
            cdef(F.seed_id, FType.PrimaryKey),
            cdef(F.variety_id, FType.NotNull),
            cdef(F.seed_reproduction, FType.AllowNull),
            cdef(F.resource_unit_type, FType.NotNull),
            cdef(F.seed_client_id, FType.NotNull),
            cdef(F.code1C, FType.AllowNull),
            cdef(F.sync_status, FType.NotNull, "0"),
            cdef(F.sync_error, FType.AllowNull)
    )),
    /**
     * Ten entries keyed by soil_protection_dict_id, which suboperation_soil_protection uses as
     * part of its key without a link argument. Only additional_data, code1C and sync_error are
     * AllowNull.
     */
    soil_protection(tdef(
            cdef(F.soil_protection_dict_id, FType.PrimaryKey),
            cdef(F.soil_protection_type, FType.NotNull),
            cdef(F.soil_protection_name, FType.NotNull),
            cdef(F.resource_unit_type, FType.NotNull),
            cdef(F.soil_protection_recommended, FType.NotNull),
            cdef(F.soil_protection_additional_data, FType.AllowNull),
            cdef(F.soil_protection_client_id, FType.NotNull),
            cdef(F.code1C, FType.AllowNull),
            cdef(F.sync_status, FType.NotNull, "0"),
            cdef(F.sync_error, FType.AllowNull)
    )),
    /**
     * Same layout as soil_protection minus additional_data, keyed by fertilizer_dict_id and ending
     * with the code1C and sync trio.
     */
    fertilizer(tdef(
            cdef(F.fertilizer_dict_id, FType.PrimaryKey),
            cdef(F.fertilizer_type, FType.NotNull),
            cdef(F.fertilizer_name, FType.NotNull),
            cdef(F.resource_unit_type, FType.NotNull),
            cdef(F.fertilizer_recommended, FType.NotNull),
            cdef(F.fertilizer_client_id, FType.NotNull),
            cdef(F.code1C, FType.AllowNull),
            cdef(F.sync_status, FType.NotNull, "0"),
            cdef(F.sync_error, FType.AllowNull)
    )),
    /**
     * The two PrimaryKey entries are not adjacent: cadaster_id comes first and cadaster_user_id
     * sixth, so the key is built from list order, not from a leading block. cadaster_geojson is
     * NotNull with a trailing string argument.
     */
    cadaster(tdef(
            cdef(F.cadaster_id, FType.PrimaryKey),
            cdef(F.cadaster_layer_id, FType.AllowNull),
            cdef(F.cadaster_name, FType.NotNull),
            cdef(F.cadaster_square, FType.NotNull),
            cdef(F.cadaster_shape, FType.NotNull),
            cdef(F.cadaster_user_id, FType.PrimaryKey),
            cdef(F.cadaster_geojson, FType.NotNull, "")
    )),
    /**
     * Keyed by user_id plus user_rights_key, and unlike setting, the value is NotNull.
     */
    user_rights(tdef(
            cdef(F.user_id, FType.PrimaryKey),
            cdef(F.user_rights_key, FType.PrimaryKey),
            cdef(F.user_rights_value, FType.NotNull)
    )),
    /**
     * Keyed by the layer path string, so two users with the same path share one key. user_id is
     * NotNull but is not part of the key.
     */
    custom_map_layer(tdef(
            cdef(F.custom_map_layer_path, FType.PrimaryKey),
            cdef(F.user_id, FType.NotNull),
            cdef(F.custom_map_layer_name, FType.NotNull),
            cdef(F.custom_map_layer_timestamp, FType.NotNull),
            cdef(F.custom_map_layer_type, FType.NotNull)
    )),
    /**
     * Keyed by file_id together with file_owner. file_owner, file_status and file_size each take a
     * trailing string argument; local path is NotNull while remote path and hash are AllowNull.
     */
    file(tdef(
            cdef(F.file_id, FType.PrimaryKey),
            cdef(F.file_owner, FType.PrimaryKey, "00000000-0000-0000-0000-000000000000"),
            cdef(F.file_local_path, FType.NotNull),
            cdef(F.file_remote_path, FType.AllowNull),
            cdef(F.file_status, FType.NotNull, "2"),
            cdef(F.file_description, FType.AllowNull),
            cdef(F.file_size, FType.NotNull, "-1"),
            cdef(F.file_hash, FType.AllowNull)
    )),
    
    /**
     * Thirteen entries keyed by stock_id alone, and year is NotNull without being part of the key.
     * This constant is the target of both stock links in consignment, so it must stay declared
     * above consignment.
     */
    stock(tdef(
            cdef(F.stock_id, FType.PrimaryKey),
            cdef(F.stock_client_id, FType.NotNull),
            cdef(F.year, FType.NotNull),
            cdef(F.stock_name, FType.NotNull),
            cdef(F.stock_group, FType.AllowNull),
            cdef(F.stock_type, FType.NotNull),
            cdef(F.stock_affiliation, FType.NotNull),
            cdef(F.stock_crops_amount, FType.AllowNull),
            cdef(F.stock_receiving_power, FType.AllowNull),
            cdef(F.stock_total_storage_capacity, FType.AllowNull),

            cdef(F.sync_status, FType.NotNull, "0"),
            cdef(F.sync_error, FType.AllowNull),

            cdef(F.code1C, FType.AllowNull)
    )),

    /**
     * cons_stock_from and cons_stock_to both link to stock through stock_id with FKType.SetNull
     * and are AllowNull, matching the other SetNull links in fitan. cons_prefix, sync_status and
     * cons_from_qr take trailing strings; there is no code1C entry here.
     */
    consignment(tdef(
            cdef(F.cons_id, FType.PrimaryKey),
            cdef(F.cons_client_id, FType.NotNull),
            cdef(F.cons_layer, FType.NotNull),
            cdef(F.cons_year, FType.NotNull),
            cdef(F.cons_prefix, FType.NotNull, ""),
            cdef(F.cons_creator, FType.AllowNull),
            cdef(F.cons_date, FType.NotNull),
            cdef(F.cons_stock_from, FType.AllowNull, stock, F.stock_id, FKType.SetNull),
            cdef(F.cons_stock_to, FType.AllowNull, stock, F.stock_id, FKType.SetNull),
            cdef(F.cons_number, FType.NotNull),

            cdef(F.sync_status, FType.NotNull, "0"),
            cdef(F.sync_error, FType.AllowNull),

            cdef(F.cons_from_qr, FType.NotNull, "0"),
            cdef(F.cons_number_qr, FType.AllowNull)
    )),
    /**
     * cons_item_parent_id links to consignment's cons_id with FKType.Cascade and is NotNull, the
     * same pairing culture_stage uses for culture. It is the last constant, so it may name any
     * constant above it.
     */
    consignment_item(tdef(
            cdef(F.cons_item_id, FType.PrimaryKey),
            cdef(F.cons_item_parent_id, FType.NotNull, consignment, F.cons_id, FKType.Cascade),
            cdef(F.cons_item_number, FType.NotNull),
            cdef(F.cons_item_type, FType.NotNull),
            cdef(F.cons_item_resource_id, FType.NotNull),
            cdef(F.cons_item_amount, FType.NotNull)
    ));

    /**
     * Set once per constant by the constructor and final, so each constant holds exactly the
     * TableDef passed in its declaration for the life of the class.
     */
    private final TableDef tableDef;

    /**
     * Runs once for each constant while the enum class initialises, in declaration order. By then,
     * any constant named as a link target in the argument list is already constructed, because it
     * is declared higher up.
     */
    T(TableDef tableDef) {
        this.tableDef = tableDef;
    }

    /**
     * Returns the stored field directly, with no copy, so every caller for a given constant
     * receives the same TableDef instance.
     */
    @Override
    public TableDef getTableDef() {
        return tableDef;
    }
}
