/*
 * Implements CardHistoryDao on a RoomDatabase by running SQL on the card_history table directly.
 * Inserts and deletes run as suspending writes, and the four read methods each return a Flow that
 * createFlow runs again whenever card_history is invalidated. Each read prepares its statement,
 * binds the arguments, finds column positions by name and maps every row into a CardHistoryEntity.
 * ChangeType is stored as text through two private converters that must stay mirror images of each
 * other and of the enum.
 */
package at.belsania.pokemon_tcg_app.data.local.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import at.belsania.pokemon_tcg_app.data.local.database.entities.CardHistoryEntity
import at.belsania.pokemon_tcg_app.data.local.database.entities.ChangeType
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CardHistoryDao_Impl(
  __db: RoomDatabase,
) : CardHistoryDao {
  /**
   * Set once in init and shared by every method to get connections, so all reads and writes go
   * through the same database.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insertHistory call, so the INSERT text and the bind
   * logic live in one place.
   */
  private val __insertAdapterOfCardHistoryEntity: EntityInsertAdapter<CardHistoryEntity>
   init {
    this.__db = __db
    this.__insertAdapterOfCardHistoryEntity = object : EntityInsertAdapter<CardHistoryEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `card_history` (`id`,`collectionId`,`cardId`,`cardName`,`quantityChange`,`cardValue`,`timestamp`,`changeType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      // Parameter indexes 1 to 8 follow the column order in createQuery. Reordering either side
      // silently writes values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: CardHistoryEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.collectionId)
        statement.bindText(3, entity.cardId)
        statement.bindText(4, entity.cardName)
        // The Int is widened to Long with its sign kept, so a removal of two cards is stored as
        // -2.
        statement.bindLong(5, entity.quantityChange.toLong())
        // The nullable value is copied to a local so the null check can smart-cast it. A missing
        // value binds SQL NULL instead of 0.0.
        val _tmpCardValue: Double? = entity.cardValue
        if (_tmpCardValue == null) {
          statement.bindNull(6)
        } else {
          statement.bindDouble(6, _tmpCardValue)
        }
        statement.bindLong(7, entity.timestamp)
        // The enum is stored as its name text, which __ChangeType_stringToEnum must be able to
        // read back.
        statement.bindText(8, __ChangeType_enumToString(entity.changeType))
      }
    }
  }

  /**
   * The flags ask for a writable connection inside a transaction, and the caller suspends until
   * the row is written.
   */
  public override suspend fun insertHistory(history: CardHistoryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCardHistoryEntity.insert(_connection, history)
  }

  /**
   * Each emission is the full list of rows for one collection, oldest timestamp first. The list is
   * rebuilt whenever card_history is invalidated.
   */
  public override fun getHistoryByCollection(collectionId: Long): Flow<List<CardHistoryEntity>> {
    val _sql: String = "SELECT * FROM card_history WHERE collectionId = ? ORDER BY timestamp ASC"
    return createFlow(__db, false, arrayOf("card_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholder indexes are 1-based, so the single collectionId argument goes to index 1.
        _stmt.bindLong(_argIndex, collectionId)
        // Column positions are resolved by name once, before the row loop. A missing column throws
        // here instead of reading the wrong data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCollectionId: Int = getColumnIndexOrThrow(_stmt, "collectionId")
        val _columnIndexOfCardId: Int = getColumnIndexOrThrow(_stmt, "cardId")
        val _columnIndexOfCardName: Int = getColumnIndexOrThrow(_stmt, "cardName")
        val _columnIndexOfQuantityChange: Int = getColumnIndexOrThrow(_stmt, "quantityChange")
        val _columnIndexOfCardValue: Int = getColumnIndexOrThrow(_stmt, "cardValue")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfChangeType: Int = getColumnIndexOrThrow(_stmt, "changeType")
        // With no matching rows the loop never runs, so the Flow emits an empty list rather than
        // null.
        val _result: MutableList<CardHistoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CardHistoryEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCollectionId: Long
          _tmpCollectionId = _stmt.getLong(_columnIndexOfCollectionId)
          val _tmpCardId: String
          _tmpCardId = _stmt.getText(_columnIndexOfCardId)
          val _tmpCardName: String
          _tmpCardName = _stmt.getText(_columnIndexOfCardName)
          val _tmpQuantityChange: Int
          // The stored integer is narrowed to Int. Values outside the Int range would wrap around.
          _tmpQuantityChange = _stmt.getLong(_columnIndexOfQuantityChange).toInt()
          val _tmpCardValue: Double?
          if (_stmt.isNull(_columnIndexOfCardValue)) {
            _tmpCardValue = null
          } else {
            _tmpCardValue = _stmt.getDouble(_columnIndexOfCardValue)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpChangeType: ChangeType
          // Any text other than ADD or REMOVE throws IllegalArgumentException here, and the Flow
          // fails with that error.
          _tmpChangeType = __ChangeType_stringToEnum(_stmt.getText(_columnIndexOfChangeType))
          _item = CardHistoryEntity(_tmpId,_tmpCollectionId,_tmpCardId,_tmpCardName,_tmpQuantityChange,_tmpCardValue,_tmpTimestamp,_tmpChangeType)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same row mapping as getHistoryByCollection but has no argument to bind, so it returns
   * every collection's history in one list ordered by timestamp.
   */
  public override fun getAllHistory(): Flow<List<CardHistoryEntity>> {
    val _sql: String = "SELECT * FROM card_history ORDER BY timestamp ASC"
    return createFlow(__db, false, arrayOf("card_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCollectionId: Int = getColumnIndexOrThrow(_stmt, "collectionId")
        val _columnIndexOfCardId: Int = getColumnIndexOrThrow(_stmt, "cardId")
        val _columnIndexOfCardName: Int = getColumnIndexOrThrow(_stmt, "cardName")
        val _columnIndexOfQuantityChange: Int = getColumnIndexOrThrow(_stmt, "quantityChange")
        val _columnIndexOfCardValue: Int = getColumnIndexOrThrow(_stmt, "cardValue")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfChangeType: Int = getColumnIndexOrThrow(_stmt, "changeType")
        val _result: MutableList<CardHistoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CardHistoryEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCollectionId: Long
          _tmpCollectionId = _stmt.getLong(_columnIndexOfCollectionId)
          val _tmpCardId: String
          _tmpCardId = _stmt.getText(_columnIndexOfCardId)
          val _tmpCardName: String
          _tmpCardName = _stmt.getText(_columnIndexOfCardName)
          val _tmpQuantityChange: Int
          _tmpQuantityChange = _stmt.getLong(_columnIndexOfQuantityChange).toInt()
          val _tmpCardValue: Double?
          if (_stmt.isNull(_columnIndexOfCardValue)) {
            _tmpCardValue = null
          } else {
            _tmpCardValue = _stmt.getDouble(_columnIndexOfCardValue)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpChangeType: ChangeType
          _tmpChangeType = __ChangeType_stringToEnum(_stmt.getText(_columnIndexOfChangeType))
          _item = CardHistoryEntity(_tmpId,_tmpCollectionId,_tmpCardId,_tmpCardName,_tmpQuantityChange,_tmpCardValue,_tmpTimestamp,_tmpChangeType)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Arguments are bound in placeholder order, collectionId then startTime. The bound is inclusive,
   * so startTime 1000 keeps a row stamped 1000 and drops one stamped 999.
   */
  public override fun getHistoryByCollectionSince(collectionId: Long, startTime: Long):
      Flow<List<CardHistoryEntity>> {
    val _sql: String =
        "SELECT * FROM card_history WHERE collectionId = ? AND timestamp >= ? ORDER BY timestamp ASC"
    return createFlow(__db, false, arrayOf("card_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, collectionId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, startTime)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCollectionId: Int = getColumnIndexOrThrow(_stmt, "collectionId")
        val _columnIndexOfCardId: Int = getColumnIndexOrThrow(_stmt, "cardId")
        val _columnIndexOfCardName: Int = getColumnIndexOrThrow(_stmt, "cardName")
        val _columnIndexOfQuantityChange: Int = getColumnIndexOrThrow(_stmt, "quantityChange")
        val _columnIndexOfCardValue: Int = getColumnIndexOrThrow(_stmt, "cardValue")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfChangeType: Int = getColumnIndexOrThrow(_stmt, "changeType")
        val _result: MutableList<CardHistoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CardHistoryEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCollectionId: Long
          _tmpCollectionId = _stmt.getLong(_columnIndexOfCollectionId)
          val _tmpCardId: String
          _tmpCardId = _stmt.getText(_columnIndexOfCardId)
          val _tmpCardName: String
          _tmpCardName = _stmt.getText(_columnIndexOfCardName)
          val _tmpQuantityChange: Int
          _tmpQuantityChange = _stmt.getLong(_columnIndexOfQuantityChange).toInt()
          val _tmpCardValue: Double?
          if (_stmt.isNull(_columnIndexOfCardValue)) {
            _tmpCardValue = null
          } else {
            _tmpCardValue = _stmt.getDouble(_columnIndexOfCardValue)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpChangeType: ChangeType
          _tmpChangeType = __ChangeType_stringToEnum(_stmt.getText(_columnIndexOfChangeType))
          _item = CardHistoryEntity(_tmpId,_tmpCollectionId,_tmpCardId,_tmpCardName,_tmpQuantityChange,_tmpCardValue,_tmpTimestamp,_tmpChangeType)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Applies the same inclusive lower bound on timestamp across all collections, with startTime as
   * the only argument at index 1.
   */
  public override fun getAllHistorySince(startTime: Long): Flow<List<CardHistoryEntity>> {
    val _sql: String = "SELECT * FROM card_history WHERE timestamp >= ? ORDER BY timestamp ASC"
    return createFlow(__db, false, arrayOf("card_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startTime)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCollectionId: Int = getColumnIndexOrThrow(_stmt, "collectionId")
        val _columnIndexOfCardId: Int = getColumnIndexOrThrow(_stmt, "cardId")
        val _columnIndexOfCardName: Int = getColumnIndexOrThrow(_stmt, "cardName")
        val _columnIndexOfQuantityChange: Int = getColumnIndexOrThrow(_stmt, "quantityChange")
        val _columnIndexOfCardValue: Int = getColumnIndexOrThrow(_stmt, "cardValue")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfChangeType: Int = getColumnIndexOrThrow(_stmt, "changeType")
        val _result: MutableList<CardHistoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CardHistoryEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCollectionId: Long
          _tmpCollectionId = _stmt.getLong(_columnIndexOfCollectionId)
          val _tmpCardId: String
          _tmpCardId = _stmt.getText(_columnIndexOfCardId)
          val _tmpCardName: String
          _tmpCardName = _stmt.getText(_columnIndexOfCardName)
          val _tmpQuantityChange: Int
          _tmpQuantityChange = _stmt.getLong(_columnIndexOfQuantityChange).toInt()
          val _tmpCardValue: Double?
          if (_stmt.isNull(_columnIndexOfCardValue)) {
            _tmpCardValue = null
          } else {
            _tmpCardValue = _stmt.getDouble(_columnIndexOfCardValue)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpChangeType: ChangeType
          _tmpChangeType = __ChangeType_stringToEnum(_stmt.getText(_columnIndexOfChangeType))
          _item = CardHistoryEntity(_tmpId,_tmpCollectionId,_tmpCardId,_tmpCardName,_tmpQuantityChange,_tmpCardValue,_tmpTimestamp,_tmpChangeType)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction. If no rows have that collectionId, the
   * call does nothing and raises no error.
   */
  public override suspend fun deleteHistoryForCollection(collectionId: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM card_history WHERE collectionId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, collectionId)
      // A single step runs the DELETE. It produces no rows, so its result is not read.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The when covers every constant with no else branch, so adding a ChangeType constant does not
   * compile until it gets a text value here.
   */
  private fun __ChangeType_enumToString(_value: ChangeType): String {
    val _result: String = when (_value) {
      ChangeType.ADD -> "ADD"
      ChangeType.REMOVE -> "REMOVE"
    }
    return _result
  }

  /**
   * Matching is exact and case-sensitive, so "add" or a blank value throws.
   */
  private fun __ChangeType_stringToEnum(_value: String): ChangeType {
    val _result: ChangeType = when (_value) {
      "ADD" -> ChangeType.ADD
      "REMOVE" -> ChangeType.REMOVE
      else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
    }
    return _result
  }

  /**
   * The list is empty because the enum is converted by the private helpers above rather than by
   * separate converter classes.
   */
  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
