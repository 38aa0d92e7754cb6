/*
 * Declares file-private string constants, named as argument keys for the add-item-from-directory
 * screen, and fixes the JVM facade class name for this file's top-level declarations.
 */
@file:JvmName("AddItemFromDirFragmentKt")

package ru.beltarel.agrohistory.frg

/**
 * Being private, these keys are visible only within this file.
 */
private const val ARG_AGROPER_ID = "dir_agroper_id"

private const val ARG_CULTURE = "culture"

private const val ARG_DIRS_ID = "dirs_id"

private const val ARG_DIR_ITEM    = "dir_item"

private const val ARG_INVENTORY_REQUEST_ITEM = "inventory_request_item"

private const val ARG_IS_INVENTORY_FOR_RECOMMENDATION = "is_inventory_for_recommendation"

private const val ARG_DIR_TYPE    = "dir_type"
private const val ARG_PLAN_TYPE = "dir_plan_type"

private const val ARG_SQUARE = "square"

private const val ARG_SUBOPERATION_ID = "dir_suboperation_id"

private const val ARG_WITH_STOCK = "with_stock"
