package ru.beltarel.agrohistory.commons

import androidx.databinding.Observable
import androidx.databinding.PropertyChangeRegistry

interface ObservableViewModel : Observable {

    /**
     * Stays null until the first callback is added, so notify calls made before that do nothing.
     */
    var mCallbacks: PropertyChangeRegistry?

    /**
     * Adds a callback to listen for changes to the ObservableViewModel.
     *
     * @param callback The callback to start listening.
     */
    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        // The lock covers the lazy creation, so two first registrations on different threads share
        // one registry.
        synchronized(this) {
            if (mCallbacks == null) {
                mCallbacks = PropertyChangeRegistry()
            }
        }
        mCallbacks!!.add(callback)
    }

    /**
     * Removes a callback from receiving changes to the ObservableViewModel.
     *
     * @param callback The callback to stop listening.
     */
    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        synchronized(this) {
            if (mCallbacks == null) {
                return
            }
        }
        // Removing before any callback was added returns without creating a registry.
        mCallbacks!!.remove(callback)
    }

    /**
     * Notifies listeners that all properties of this instance have changed.
     */
    fun notifyChange() {
        synchronized(this) {
            if (mCallbacks == null) {
                return
            }
        }
        // Field id 0 is the data-binding id for "all properties", so every bound property
        // refreshes.
        mCallbacks!!.notifyCallbacks(this, 0, null)
    }

    /**
     * Notifies listeners that a specific property has changed. The getter for the property
     * that changes should be marked with [Bindable] to generate a field in
     * *BR* to be used as `fieldId`.
     *
     * @param fieldId The generated BR id for the Bindable field.
     */
    fun notifyPropertyChanged(fieldId: Int) {
        synchronized(this) {
            if (mCallbacks == null) {
                return
            }
        }
        mCallbacks!!.notifyCallbacks(this, fieldId, null)
    }
}
