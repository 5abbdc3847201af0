package at.belsania.pokemon_tcg_app.data.local.database.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One change of a card's quantity in a collection: +quantity for ADD, -quantity for REMOVE, at
 * the card's value when it happened.
 */
@Entity(
    tableName = "card_history",
    foreignKeys = [ForeignKey(
        entity = CollectionEntity::class,
        parentColumns = ["id"],
        childColumns = ["collectionId"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("collectionId"), Index("cardId"), Index("timestamp")]
)
data class CardHistoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val collectionId: Long,
    val cardId: String,
    val cardName: String,
    val quantityChange: Int,
    val cardValue: Double?,
    val timestamp: Long = System.currentTimeMillis(),
    val changeType: ChangeType
)
