package ru.beltarel.agrohistory.frg.map.mapmode

import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.Menu

import ru.beltarel.agrohistory.frg.map.engine.MapManager

/**
 * Contract for one map mode. Judging by the method docs, initialize runs when the mode is entered,
 * display and update draw its objects, and cancel runs when it is left.
 */
interface MapMode {
    /**
     * value() reports one of these. MAP_MODE_UNDEFINED is the undefined default.
     */
    enum class Mode {
        /** Значение по умолчанию (неопределенность)  */
        MAP_MODE_UNDEFINED,

        /** Обычный режим  */
        MAP_MODE_REGULAR,

        /** Режим с Actionbar-кнопкой выбора поля  */
        MAP_MODE_SELECT_AREA,

        /** Режим 1 поля - без Actionbar-кнопки выбора поля  */
        MAP_MODE_SHOW_FIELD,

        /** Режим пробоотбора  */
        MAP_MODE_SAMPLING,

        /** Режим кадастровых участков  */
        MAP_MODE_CADASTER,

        /** Режим записи трека  */
        MAP_MODE_TRACK,

        /** Режим отображения контуров проб на карте  */
        MAP_MODE_FITAN_GROUPS,

        /** Режим фитоаналитики (пробы ПОКРЫТИЯ, LAND)  */
        MAP_MODE_FITAN_TASKS,

        /** Режим выбора поля на карте  */
        MAP_MODE_PICK_FIELD,

        /** Режим Bunkerazh  */
        MAP_MODE_CROP_PILES,

        /** Режим файлов фитоаналитики  */
        MAP_MODE_FITANS,

        /** Режим определения местоположения на карте  */
        MAP_MODE_PICK_LOCATION,

        /** Режим окружности - склад/точка продажи  */
        MAP_MODE_STOCKS,
    }

    /**
     * Сработиет при инициализации режима. Должен сохранить указатель на родительский менеджер карты
     * @param manager указатель на менеджер карты
     */
    fun initialize(manager: MapManager) {
        // The default only logs. Overrides call super.initialize first and then keep the manager,
        // as the modes here do.
        Log.i("MapMode", "initializing " + value())
    }

    /** Отобразит на карте все необходимые дополнительные объекты  */
    fun display()

    /** Очистит все доболнительные объекты, которые этот режим показывал на карте  */
    fun clear()

    /** Сработает при изменении местоположения (полученной геоточке)  */
    fun locationChanged(newLocation: Location?)

    /** Сработает при окончании перемещения по карте  */
    fun onCameraIdle()

    /** Возвращает режим, в котором находится карта  */
    fun value(): Mode?

    /** Возвращает true, если возможно выделять полигоны на карте  */
    fun polygonsClickable(): Boolean

    /** Добавляет элементы меню в ActionBar/ToolBar  */
    fun createOptionsMenu(menu: Menu)

    /** Сохраняет параметры режима карты (например, аргументы, с которыми он был создан)  */
    fun saveState(bundle: Bundle)

    /** Возвращает заголовок режима карты  */
    fun getTitle(): CharSequence?

    /** Возвращает подзаголовок режима карты  */
    fun getSubtitle(): CharSequence?

    /**
     * Сработает при деактивации режима
     */
    fun cancel() {
        // The default only logs. Overrides call super.cancel before removing their own layers or
        // handlers. A null value() is logged as "null".
        Log.i("MapMode", "cancelling " + value())
    }

    /**
     * Сработает при смене типа карты. Режим должен получить новый указатель на провайдер карты
     */
    fun updateMap()

    /**
     * Сработает при каждой перерисовке карты
     */
    fun update()
}
