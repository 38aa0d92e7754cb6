/*
 * Shows the state of server synchronization as a list of background work items. onCreateView
 * inflates the layout and, when its root is a RecyclerView, gives it a vertical linear layout and
 * a SyncStateRecyclerViewAdapter. onViewCreated then observes ServerSync.currentSyncTaskLiveData.
 * On each change, it removes the work tagged by AuthorizationWorker and passes the rest to the
 * adapter.
 */
package ru.beltarel.agrohistory.frg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.net.AuthorizationWorker
import ru.beltarel.agrohistory.net.ServerSync

/**
 * Состояние синхронизации с сервером
 */
class SyncStateFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The value of ServerSync.current is discarded, so the line only causes its getter to run.
        ServerSync.current
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.title = AgrohistoryApp.getStringRes(R.string.server_sync)

        val view = inflater.inflate(R.layout.fragment_sync_state, container, false)
        // If the layout root is not a RecyclerView, no adapter is set, and the observer below also
        // does nothing.
        if (view is RecyclerView) {
            with(view) {
                layoutManager = LinearLayoutManager(context)
                adapter = SyncStateRecyclerViewAdapter()
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Using viewLifecycleOwner removes the observer when the view is destroyed, and a
        // recreated view subscribes again.
        ServerSync.currentSyncTaskLiveData.observe(viewLifecycleOwner, Observer { syncTaskList ->
            (view as? RecyclerView)?.adapter?.let {
                (it as SyncStateRecyclerViewAdapter).updateValues(syncTaskList.filterNot {
                    it.tags.contains(AuthorizationWorker.TAG)
                })
            }
        })
    }

    companion object {
        @JvmStatic
        fun newInstance(): SyncStateFragment {
            return SyncStateFragment()
        }
    }
}
