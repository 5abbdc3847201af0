package at.belsania.pokemon_tcg_app.data.local.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A user's card collection. cardCount is the number of copies held, kept by the repositories.
 */
@Entity(tableName = "collections")
data class CollectionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val description: String?,
    val createdAt: Long = System.currentTimeMillis(),
    val cardCount: Int = 0
)
