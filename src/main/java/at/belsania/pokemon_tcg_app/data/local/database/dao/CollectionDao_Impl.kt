/*
 * Maps CollectionEntity to the collections table through three reusable statement adapters for
 * insert, update and delete, a Flow over all rows, a single-row lookup and four card-count updates
 * that share one helper. Writes run through performSuspending as non-read-only work inside a
 * transaction, while the lookup runs read-only outside one. Two private helpers keep the column
 * order in one place: __bindCollection fills placeholders 1 to 5 for both insert and update, and
 * __readCollection builds an entity from the current row by column name.
 */
package at.belsania.pokemon_tcg_app.data.local.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import at.belsania.pokemon_tcg_app.data.local.database.entities.CollectionEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room implementation of CollectionDao, in the form of the other DAO implementations. Every
 * statement is the SQL of the matching CollectionDao annotation, with its values bound as
 * parameters.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CollectionDao_Impl(
  __db: RoomDatabase,
) : CollectionDao {
  /**
   * This is the database every statement runs on, and it is the one the flow watches for writes to
   * collections.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfCollectionEntity: EntityInsertAdapter<CollectionEntity>

  private val __deleteAdapterOfCollectionEntity: EntityDeleteOrUpdateAdapter<CollectionEntity>

  private val __updateAdapterOfCollectionEntity: EntityDeleteOrUpdateAdapter<CollectionEntity>
  /**
   * The adapters are built once here and reused on every call; each gives its SQL through
   * createQuery and fills the placeholders in bind.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfCollectionEntity = object : EntityInsertAdapter<CollectionEntity>() {
      // An id of 0 becomes NULL, so SQLite assigns the next rowid.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `collections` (`id`,`name`,`description`,`createdAt`,`cardCount`) VALUES (nullif(?, 0),?,?,?,?)"

      // All five columns are bound, including id.
      protected override fun bind(statement: SQLiteStatement, entity: CollectionEntity) {
        __bindCollection(statement, entity)
      }
    }
    // Delete matches on id alone, so the entity's other fields are ignored. collected_cards and
    // card_history declare ON DELETE CASCADE on collectionId.
    this.__deleteAdapterOfCollectionEntity = object :
        EntityDeleteOrUpdateAdapter<CollectionEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `collections` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CollectionEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfCollectionEntity = object :
        EntityDeleteOrUpdateAdapter<CollectionEntity>() {
      // Every column is overwritten from the entity, cardCount included, so the entity's own count
      // replaces the stored one.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `collections` SET `id` = ?,`name` = ?,`description` = ?,`createdAt` = ?,`cardCount` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CollectionEntity) {
        __bindCollection(statement, entity)
        // Placeholder 6 is the WHERE id. It holds the same value as placeholder 1, so the row
        // keeps its key.
        statement.bindLong(6, entity.id)
      }
    }
  }

  /**
   * This returns the new rowid. Under INSERT OR ABORT, a constraint conflict such as an id that is
   * already taken throws instead.
   */
  public override suspend fun insertCollection(collection: CollectionEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfCollectionEntity.insertAndReturnId(_connection, collection)
    _result
  }

  /**
   * An entity whose id matches no row changes nothing and raises no error.
   */
  public override suspend fun updateCollection(collection: CollectionEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfCollectionEntity.handle(_connection, collection)
  }

  public override suspend fun deleteCollection(collection: CollectionEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfCollectionEntity.handle(_connection, collection)
  }

  /**
   * createFlow reruns the query and emits a new list after each Room write to the collections
   * table. An empty table gives an empty list, and rows with equal createdAt come in no fixed
   * order.
   */
  public override fun getAllCollections(): Flow<List<CollectionEntity>> {
    val _sql: String = "SELECT * FROM collections ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("collections")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement even when reading a row throws.
      try {
        val _result: MutableList<CollectionEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__readCollection(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * id is the primary key, so at most one row matches. No row gives null.
   */
  public override suspend fun getCollectionById(id: Long): CollectionEntity? {
    val _sql: String = "SELECT * FROM collections WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        val _result: CollectionEntity?
        if (_stmt.step()) {
          _result = __readCollection(_stmt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun incrementCardCount(collectionId: Long): Unit =
      __updateCardCount("UPDATE collections SET cardCount = cardCount + 1 WHERE id = ?", collectionId)

  /**
   * For example, incrementCardCountBy(7, 3) binds 3 at placeholder 1 and 7 at placeholder 2, so
   * the statement adds 3 to collection 7's count.
   */
  public override suspend fun incrementCardCountBy(collectionId: Long, amount: Int): Unit =
      __updateCardCount("UPDATE collections SET cardCount = cardCount + ? WHERE id = ?", collectionId, amount)

  public override suspend fun decrementCardCount(collectionId: Long): Unit =
      __updateCardCount("UPDATE collections SET cardCount = cardCount - 1 WHERE id = ?", collectionId)

  public override suspend fun decrementCardCountBy(collectionId: Long, amount: Int): Unit =
      __updateCardCount("UPDATE collections SET cardCount = cardCount - ? WHERE id = ?", collectionId, amount)

  /**
   * Runs one counter UPDATE as a write inside a transaction. The amount, when given, is the first
   * placeholder and the collection id the last, as in the SQL above.
   */
  private suspend fun __updateCardCount(_sql: String, collectionId: Long, amount: Int? = null): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Without an amount the id moves to placeholder 1, matching the one-placeholder increment
      // and decrement SQL.
      var _argIndex: Int = 1
      if (amount != null) {
        _stmt.bindLong(_argIndex, amount.toLong())
        _argIndex = 2
      }
      _stmt.bindLong(_argIndex, collectionId)
      // One step runs the UPDATE. An id that matches no row changes nothing.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Binds the five columns in the order of the insert and update column lists, 1 to 5.
   */
  private fun __bindCollection(statement: SQLiteStatement, entity: CollectionEntity) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.name)
    // A null description is stored as SQL NULL.
    val _tmpDescription: String? = entity.description
    if (_tmpDescription == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpDescription)
    }
    statement.bindLong(4, entity.createdAt)
    statement.bindLong(5, entity.cardCount.toLong())
  }

  private fun __readCollection(_stmt: SQLiteStatement): CollectionEntity {
    // Columns are found by name, so the column order of SELECT * does not matter; a missing column
    // throws.
    val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
    val _tmpDescription: String? = if (_stmt.isNull(_columnIndexOfDescription)) null else
        _stmt.getText(_columnIndexOfDescription)
    // The arguments follow the constructor order id, name, description, createdAt, cardCount.
    // cardCount is read as a Long and narrowed with toInt.
    return CollectionEntity(
      _stmt.getLong(getColumnIndexOrThrow(_stmt, "id")),
      _stmt.getText(getColumnIndexOrThrow(_stmt, "name")),
      _tmpDescription,
      _stmt.getLong(getColumnIndexOrThrow(_stmt, "createdAt")),
      _stmt.getLong(getColumnIndexOrThrow(_stmt, "cardCount")).toInt()
    )
  }

  public companion object {
    /**
     * Empty: every column maps directly to a Long, String or Int binding.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
