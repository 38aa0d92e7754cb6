/*
 * Wraps the tools loaded from the database in an ArrayAdapter that uses the machine row layout.
 */
package ru.beltarel.agrohistory.frg.machine

import android.content.Context
import android.widget.ArrayAdapter
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.Tool

class ToolListAdapter(context: Context, objects: List<Tool>)
                                                : ArrayAdapter<Tool>(context, R.layout.machine_list_item, objects){

    companion object {

        /**
         * Queries the tools for the current user's layer pattern and client id and copies them
         * into a new ArrayList.
         */
        fun loadFromDb() : ArrayList<Tool>{

            var db = AppDb.getInstance().DAO()
            val arr = db.loadTools(
                AgrohistoryApp.currentUser.currentLayerAsSqlLike
                , AgrohistoryApp.currentUser.clientId
                ).toCollection(ArrayList<Tool>())
            return arr
        }

        /**
         * Loads on the calling thread before the adapter is built.
         */
        fun load(context: Context): ToolListAdapter {
            val objects = loadFromDb()
            return ToolListAdapter(context, objects)
        }

    }

}
