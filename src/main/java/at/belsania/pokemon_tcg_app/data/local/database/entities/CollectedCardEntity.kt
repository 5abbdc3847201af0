package at.belsania.pokemon_tcg_app.data.local.database.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One card of the card API held in a collection, with a copy of its details and prices at the
 * time it was added. Each card appears at most once per collection; quantity counts its copies.
 */
@Entity(
    tableName = "collected_cards",
    foreignKeys = [ForeignKey(
        entity = CollectionEntity::class,
        parentColumns = ["id"],
        childColumns = ["collectionId"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("collectionId"), Index(value = ["cardId", "collectionId"], unique = true)]
)
data class CollectedCardEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val collectionId: Long,
    val cardId: String,
    val cardName: String,
    val cardNumber: String?,
    val cardImageUrl: String,
    val cardImageLargeUrl: String?,
    val supertype: String?,
    val hp: String?,
    val rarity: String?,
    val setName: String?,
    val setSeries: String?,
    val typesCsv: String?,
    val subtypesCsv: String?,
    val averageSellPrice: Double?,
    val avg7: Double?,
    val avg30: Double?,
    val addedAt: Long = System.currentTimeMillis(),
    val quantity: Int
)
