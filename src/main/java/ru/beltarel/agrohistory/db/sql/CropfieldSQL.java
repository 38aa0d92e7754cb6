/*
 * Keeps the SQL text for crop field lists, their cached binary copies in cropfield_fast, and
 * cached tiles and surroundings per layer, as constants joined by string concatenation. The
 * cropfield queries end in a space, and the fragments begin with and, order by or a parenthesised
 * select, so a base query plus fragments stays valid SQL. Positional ? values bind in the order
 * they appear in the joined text, so each fragment's values come after those of the query it
 * extends.
 */
package ru.beltarel.agrohistory.db.sql;

@SuppressWarnings("unused")
public class CropfieldSQL {
	/**
	 * Binds four values: client id, year, then the same allowed-feature string twice. An empty
	 * string turns the filter off. Otherwise a row stays when its feature_id is one whole item of
	 * the comma-separated string: with "12,34", feature ids 12 and 34 match, and 3 does not.
	 */
	public static final String SQL_SELECT_ALL = "select a.cropfield_id, a.feature_id, a.cropfield_name, a.cropfield_square, a.cropfield_fact_square, a.cropfield_date_sowing, a.culture_id, c.dir_name as culture_name, a.variety_id, v.variety_name, a.cropfield_index_ndvi, a.cropfield_is_new, a.cropfield_shape, a.cropfield_shape_color, a.cropfield_aho_points, a.cropfield_layer_id, a.cropfield_center_point, a.cropfield_boundaries, a.cropfield_productivity, a.cropfield_fact_productivity, a.cropfield_region_id, a.seed_id, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start, a.cropfield_date_harvesting, a.fixed_id, a.current, a.cut_rate, a.sync_status, a.sync_error, a.irrigation, a.reclamation_mode, a.fact_productivity_from_weighing, a.comment, a.is_deleted, a.is_not_active, a.techmap_ids from cropfield a left join directory c on a.culture_id = c.dir_id left join variety v on a.variety_id = v.variety_id where a.client_id = ? and a.year = ? and (? = '' or ',' || ? || ',' like '%,' || a.feature_id || ',%') ";
	/**
	 * Uses the same where clause and four bindings as SQL_SELECT_ALL, counting cropfield rows
	 * without joining directory or variety.
	 */
	public static final String SQL_CROPFIELDS_COUNT = "select count(*) from cropfield a where a.client_id = ? and a.year = ? and (? = '' or ',' || ? || ',' like '%,' || a.feature_id || ',%') ";
	/**
	 * Takes no bindings and has no where clause, so it counts every row in cropfield_fast whatever
	 * its client or year.
	 */
	public static final String SQL_FAST_CROPFIELDS_COUNT = "select count(*) from cropfield_fast ";
	/**
	 * Reads only the stored binary column, with the same four bindings as SQL_SELECT_ALL; the
	 * alias a lets the shared filter's a.feature_id resolve.
	 */
	public static final String SQL_FAST_SELECT_ALL = "select cropfield_binary from cropfield_fast a where a.client_id = ? and a.year = ? and (? = '' or ',' || ? || ',' like '%,' || a.feature_id || ',%') ";
	/**
	 * Two bindings, user id then year; it keys on user_id rather than client_id and keeps only
	 * rows with cropfield_is_new = 1. A field with no matching directory or variety row still
	 * comes back, with a null name.
	 */
	public static final String SQL_SELECT_NEW = "select a.cropfield_id, a.feature_id, a.cropfield_name, a.cropfield_square, a.cropfield_fact_square, a.cropfield_date_sowing, a.culture_id, c.dir_name as culture_name, a.variety_id, v.variety_name, a.cropfield_index_ndvi, a.cropfield_is_new, a.cropfield_shape, a.cropfield_shape_color, a.cropfield_aho_points, a.cropfield_layer_id, a.cropfield_center_point, a.cropfield_boundaries, a.cropfield_productivity, a.cropfield_fact_productivity, a.cropfield_region_id, a.seed_id, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start, a.cropfield_date_harvesting, a.fixed_id, a.current, a.cut_rate, a.sync_status, a.sync_error, a.irrigation, a.reclamation_mode, a.fact_productivity_from_weighing, a.comment, a.is_deleted, a.is_not_active, a.techmap_ids from cropfield a left outer join directory c on a.culture_id = c.dir_id left outer join variety v on a.variety_id = v.variety_id where a.user_id = ? and a.year = ? and cropfield_is_new = 1 ";
	/**
	 * Takes no bindings: it returns every row flagged cropfield_is_edit = 1 across all users,
	 * clients and years.
	 */
	public static final String SQL_SELECT_EDITED = "select a.cropfield_id, a.feature_id, a.cropfield_name, a.cropfield_square, a.cropfield_fact_square, a.cropfield_date_sowing, a.culture_id, c.dir_name as culture_name, a.variety_id, v.variety_name, a.cropfield_index_ndvi, a.cropfield_is_new, a.cropfield_shape, a.cropfield_shape_color, a.cropfield_aho_points, a.cropfield_layer_id, a.cropfield_center_point, a.cropfield_boundaries, a.cropfield_productivity, a.cropfield_fact_productivity, a.cropfield_region_id, a.seed_id, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start, a.cropfield_date_harvesting, a.fixed_id, a.current, a.cut_rate, a.sync_status, a.sync_error, a.irrigation, a.reclamation_mode, a.fact_productivity_from_weighing, a.comment, a.is_deleted, a.is_not_active, a.techmap_ids from cropfield a left outer join directory c on a.culture_id = c.dir_id left outer join variety v on a.variety_id = v.variety_id where cropfield_is_edit = 1 ";
	/**
	 * Binds client id, year, then one LIKE pattern for the field name and one for the culture
	 * name; a row matches when either pattern does. The text stops at in, so a parenthesised id
	 * subquery must be appended, and its bindings follow; with SUB_SQL_LAYER that makes five:
	 * client, year, pattern, pattern, layer id.
	 */
	public static final String SQL_SELECT_FILTER = "select a.cropfield_id, a.feature_id, a.cropfield_name, a.cropfield_square, a.cropfield_fact_square, a.cropfield_date_sowing, a.culture_id, c.dir_name as culture_name, a.variety_id, v.variety_name, a.cropfield_index_ndvi, a.cropfield_is_new, a.cropfield_shape, a.cropfield_shape_color, a.cropfield_aho_points, a.cropfield_layer_id, a.cropfield_center_point, a.cropfield_boundaries, a.cropfield_productivity, a.cropfield_fact_productivity, a.cropfield_region_id, a.seed_id, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start, a.cropfield_date_harvesting, a.fixed_id, a.current, a.cut_rate, a.sync_status, a.sync_error, a.irrigation, a.reclamation_mode, a.fact_productivity_from_weighing, a.comment, a.is_deleted, a.is_not_active, a.techmap_ids from cropfield a left outer join directory c on a.culture_id = c.dir_id left outer join variety v on a.variety_id = v.variety_id where a.client_id = ? and a.year = ? and  (a.cropfield_name like ?  or c.dir_name like ? )  and a.cropfield_id in ";
	/**
	 * Six bindings: client id, year, the feature string twice, then client id and year again for
	 * the subquery. Ids already stored in cropfield_fast for that client and year are skipped, so
	 * a field read by SQL_FAST_SELECT_ALL is not read again here.
	 */
	public static final String SQL_SELECT_ALL_SLOW = "select a.cropfield_id, a.feature_id, a.cropfield_name, a.cropfield_square, a.cropfield_fact_square, a.cropfield_date_sowing, a.culture_id, c.dir_name as culture_name, a.variety_id, v.variety_name, a.cropfield_index_ndvi, a.cropfield_is_new, a.cropfield_shape, a.cropfield_shape_color, a.cropfield_aho_points, a.cropfield_layer_id, a.cropfield_center_point, a.cropfield_boundaries, a.cropfield_productivity, a.cropfield_fact_productivity, a.cropfield_region_id, a.seed_id, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start, a.cropfield_date_harvesting, a.fixed_id, a.current, a.cut_rate, a.sync_status, a.sync_error, a.irrigation, a.reclamation_mode, a.fact_productivity_from_weighing, a.comment, a.is_deleted, a.is_not_active, a.techmap_ids from cropfield a left outer join directory c on a.culture_id = c.dir_id left outer join variety v on a.variety_id = v.variety_id where a.client_id = ? and a.year = ? and (? = '' or ',' || ? || ',' like '%,' || a.feature_id || ',%') and a.cropfield_id not in (select cropfield_id from cropfield_fast where client_id = ? and year = ?) ";

	/**
	 * One binding, the cropfield id; it is unqualified, so it fits a query over a single table
	 * such as SQL_FAST_SELECT_ALL.
	 */
	public static final String SUB_SQL_FAST_PARTICULAR_CROPFIELD = "and cropfield_id = ? ";

	/**
	 * One binding, the cropfield id, qualified with a to match the base queries that alias
	 * cropfield that way.
	 */
	public static final String SUB_SQL_PARTICULAR_CROPFIELD = "and a.cropfield_id = ? ";
	/**
	 * One binding, the user id; it keeps rows whose layer is among that user's bound layers.
	 */
	public static final String SUB_SQL_FAST_LAYERS_ALL = "and cropfield_layer_id in (select user_layer_id from binding_layers where user_id = ?) ";
	public static final String SUB_SQL_FAST_LAYER = "and cropfield_layer_id = ? ";

	/**
	 * The base queries' feature filter as a fragment, with the same two bindings, for a query that
	 * aliases cropfield as a.
	 */
	private static final String SUB_SQL_ALLOWED_CROPFIELDS_FILTER = "and (? = '' or ',' || ? || ',' like '%,' || a.feature_id || ',%') ";
	public static final String SUB_CROPFIELDS_ORDER_BY = " order by cropfield_name";

	/**
	 * Both cache reads bind user id, year and layer id, in that order.
	 */
	public static final String SQL_SELECT_SURROUNDINGS = "select surrounding from surroundings_cache where user_id = ? and year = ? and user_layer_id = ?";
	public static final String SQL_SELECT_TILES = "select tile_bounds, tile_cropfields from tiles_cache where user_id = ? and year = ? and user_layer_id = ?";
	/**
	 * Both bindings are the user id. The first branch yields fields in layers bound to the user;
	 * the second yields every field, but only when no field lies in any of the user's bound
	 * layers. Example: fields 1 and 2 in a bound layer and field 3 elsewhere give (1, 2); with no
	 * field in a bound layer, the result is (1, 2, 3).
	 */
	public static final String SUB_SQL_LAYER_ALL = "(select distinct t1.cropfield_id from cropfield t1 inner join binding_layers t2 on t2.user_id=? and t2.user_layer_id=t1.cropfield_layer_id" +
			" union select distinct t1.cropfield_id from cropfield t1 where not exists(select 1 from cropfield t11 inner join binding_layers t22 on t22.user_id=? and t22.user_layer_id=t11.cropfield_layer_id)) ";
	/**
	 * One binding, the layer id.
	 */
	public static final String SUB_SQL_LAYER = "(select distinct cropfield_id from cropfield where cropfield_layer_id= ? ) ";

	/**
	 * The column list shared by the full selects, with no from clause, so the joins and where
	 * clause must follow it.
	 */
	private static final String SUB_SQL_ALL_FIELDS = "select a.cropfield_id, a.feature_id, a.cropfield_name, a.cropfield_square, a.cropfield_fact_square, a.cropfield_date_sowing, a.culture_id, c.dir_name as culture_name, a.variety_id, v.variety_name, a.cropfield_index_ndvi, a.cropfield_is_new, a.cropfield_shape, a.cropfield_shape_color, a.cropfield_aho_points, a.cropfield_layer_id, a.cropfield_center_point, a.cropfield_boundaries, a.cropfield_productivity, a.cropfield_fact_productivity, a.cropfield_region_id, a.seed_id, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start, a.cropfield_date_harvesting, a.fixed_id, a.current, a.cut_rate, a.sync_status, a.sync_error, a.irrigation, a.reclamation_mode, a.fact_productivity_from_weighing, a.comment, a.is_deleted, a.is_not_active, a.techmap_ids ";
}
