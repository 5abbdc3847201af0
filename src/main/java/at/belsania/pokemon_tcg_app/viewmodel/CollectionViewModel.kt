/*
 * Holds the UI state for creating, editing and deleting collections. It streams the list of all
 * collections from CollectionRepository and keeps StateFlows for dialog visibility, the name and
 * description being typed, an error message and the collection being edited. The create and edit
 * dialogs share the same name, description and error fields. So showEditDialog fills them from the
 * chosen collection, and both hide methods clear them. Writes run in viewModelScope, and a dialog
 * is reset only after its repository call returns.
 */
package at.belsania.pokemon_tcg_app.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import at.belsania.pokemon_tcg_app.data.local.database.AppDatabase
import at.belsania.pokemon_tcg_app.data.local.database.entities.CollectionEntity
import at.belsania.pokemon_tcg_app.data.local.repository.CollectionRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CollectionViewModel(application: Application) : AndroidViewModel(application) {
    private val database = AppDatabase.getDatabase(application)
    private val repository = CollectionRepository(database)
    
    /**
     * This is taken once when the view model is built, and the UI observes this same Flow for the
     * list.
     */
    val collections: Flow<List<CollectionEntity>> = repository.getAllCollections()
    
    private val _showCreateDialog = MutableStateFlow(false)
    val showCreateDialog: StateFlow<Boolean> = _showCreateDialog.asStateFlow()
    
    private val _collectionName = MutableStateFlow("")
    val collectionName: StateFlow<String> = _collectionName.asStateFlow()
    
    private val _collectionDescription = MutableStateFlow("")
    val collectionDescription: StateFlow<String> = _collectionDescription.asStateFlow()
    
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * This is non-null only while the edit dialog is open. updateCollection returns without doing
     * anything when it is null.
     */
    private val _editingCollection = MutableStateFlow<CollectionEntity?>(null)
    val editingCollection: StateFlow<CollectionEntity?> = _editingCollection.asStateFlow()
    
    fun showEditDialog(collection: CollectionEntity) {
        _editingCollection.value = collection
        _collectionName.value = collection.name
        _collectionDescription.value = collection.description ?: ""
    }
    
    fun hideEditDialog() {
        _editingCollection.value = null
        _collectionName.value = ""
        _collectionDescription.value = ""
        _errorMessage.value = null
    }
    
    fun updateCollection() {
        val collection = _editingCollection.value ?: return
        // The name is trimmed and required, as when a collection is created.
        val name = collectionName.value.trim()
        if (name.isEmpty()) {
            _errorMessage.value = "Collection name is required"
            return
        }
        viewModelScope.launch {
            // copy keeps the id and every other field of the collection as it was loaded,
            // replacing only the name and description. Unlike in createCollection, the description
            // is not trimmed, and an empty one is stored as an empty string rather than null.
            val updated = collection.copy(
                name = name,
                description = collectionDescription.value
            )
            repository.updateCollection(updated)
            hideEditDialog()
        }
    }
    
    fun updateCollectionName(name: String) {
        _collectionName.value = name
    }
    
    fun updateCollectionDescription(description: String) {
        _collectionDescription.value = description
    }
    
    fun showCreateDialog() {
        _showCreateDialog.value = true
    }
    
    fun hideCreateDialog() {
        _showCreateDialog.value = false
        _collectionName.value = ""
        _collectionDescription.value = ""
        _errorMessage.value = null
    }
    
    fun createCollection() {
        val name = _collectionName.value.trim()
        // Blank descriptions become null. For example, "  " trims to "" and is then stored as
        // null.
        val description = _collectionDescription.value.trim().ifEmpty { null }
        
        if (name.isEmpty()) {
            _errorMessage.value = "Collection name is required"
            return
        }
        
        viewModelScope.launch {
            try {
                repository.createCollection(name, description)
                hideCreateDialog()
            } catch (e: Exception) {
                // A failed insert leaves the dialog open with its input kept and shows the
                // exception message instead.
                _errorMessage.value = "Failed to create collection: ${e.message}"
            }
        }
    }
    
    fun deleteCollection(collection: CollectionEntity) {
        viewModelScope.launch {
            repository.deleteCollection(collection)
        }
    }
}
