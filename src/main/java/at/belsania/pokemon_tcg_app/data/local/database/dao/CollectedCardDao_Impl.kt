/*
 * Stores and reads the collected_cards table of a Room database, turning CollectedCardEntity
 * objects into bound SQL parameters and result rows back into entities. Two adapters are built
 * once in init and reused: one for replacing inserts, one for deletes by id. Bulk delete and the
 * quantity update prepare their own statements. One-shot calls suspend and run on a connection
 * taken from the shared RoomDatabase, with writes wrapped in a transaction. List reads are
 * returned as Flows that re-run their query after changes to collected_cards, and each
 * entity-returning query looks up columns by name before mapping rows, keeping the optional text
 * and price columns as null.
 */
package at.belsania.pokemon_tcg_app.data.local.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import at.belsania.pokemon_tcg_app.data.local.database.entities.CollectedCardEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements the CollectedCardDao contract against one RoomDatabase passed in at construction.
 * Every method works through that database's connections and holds no per-call state between
 * calls. The only fields are the database and the two adapters, and they are assigned once in
 * init. Each query that returns entities reads all 19 columns, and each write statement names the
 * table explicitly. A schema change to collected_cards therefore has to be mirrored in the insert
 * column list, in bind(), and in every column lookup and constructor call below.
 */
@Suppress("ABSTRACT_SUPERCLASS_UNSPECIFIED_MEMBERS")
public class CollectedCardDao_Impl(
  __db: RoomDatabase,
) : CollectedCardDao {
  /**
   * The database that every statement in this class runs against; it supplies connections,
   * transactions and the change tracking that the Flow queries subscribe to.
   */
  private val db: RoomDatabase

  /**
   * Built once and reused for every insertCard call, so the insert SQL text and the bind mapping
   * live in one place rather than in each call.
   */
  private val __insertAdapterOfCollectedCardEntity: EntityInsertAdapter<CollectedCardEntity>

  /**
   * Reused by deleteCard; it carries only a delete-by-id statement, so no other field of the
   * entity passed in affects which row is removed.
   */
  private val __deleteAdapterOfCollectedCardEntity: EntityDeleteOrUpdateAdapter<CollectedCardEntity>
  /**
   * The adapters are created here, before any method can run, so insertCard and deleteCard never
   * see an unset adapter. Both are plain objects with no state of their own beyond the SQL text
   * they return.
   */
  init {
    this.db = __db
    // The anonymous subclass supplies only the SQL text and the bind step; the base adapter
    // prepares the statement on the given connection, calls bind with one entity and steps it.
    this.__insertAdapterOfCollectedCardEntity = object : EntityInsertAdapter<CollectedCardEntity>()
    {
      // OR REPLACE means a row that clashes on the primary key, or on any unique constraint of the
      // table, is deleted and the new row is inserted in its place. All 19 columns are written, so
      // a replace overwrites every field, including quantity and addedAt, with the values in the
      // passed entity. The column list and the bind positions in bind() must stay in the same
      // order. Adding a column means updating both the list and the placeholder count.
      // nullif(?, 0) turns an id of 0 into NULL, so each new card gets the next rowid instead of
      // replacing the row stored with id 0.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `collected_cards` (`id`,`collectionId`,`cardId`,`cardName`,`cardNumber`,`cardImageUrl`,`cardImageLargeUrl`,`supertype`,`hp`,`rarity`,`setName`,`setSeries`,`typesCsv`,`subtypesCsv`,`averageSellPrice`,`avg7`,`avg30`,`addedAt`,`quantity`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Fills the 19 placeholders in the same order as the column list in createQuery. For each
      // nullable property, a null value is bound as SQL NULL, not as an empty string or zero, so
      // reads can tell a missing value apart from a real one. Positions are 1-based: position 1 is
      // id and position 19 is quantity.
      protected override fun bind(statement: SQLiteStatement, entity: CollectedCardEntity) {
        // The id is bound even for new cards; the nullif wrapper in the SQL decides whether it is
        // used. For example, id 7 replaces the row with id 7, while id 0 gets a new key.
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.collectionId)
        statement.bindText(3, entity.cardId)
        statement.bindText(4, entity.cardName)
        // The nullable value is copied into a local first, so the null check and the bind use the
        // same value. The same pattern repeats for each optional column. For example, a card with
        // no number binds NULL at position 5.
        val _tmpCardNumber: String? = entity.cardNumber
        if (_tmpCardNumber == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpCardNumber)
        }
        // The image URL is bound without a null check, so this column is always written as text;
        // the same holds for cardId and cardName at positions 3 and 4.
        statement.bindText(6, entity.cardImageUrl)
        val _tmpCardImageLargeUrl: String? = entity.cardImageLargeUrl
        if (_tmpCardImageLargeUrl == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpCardImageLargeUrl)
        }
        val _tmpSupertype: String? = entity.supertype
        if (_tmpSupertype == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpSupertype)
        }
        val _tmpHp: String? = entity.hp
        if (_tmpHp == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpHp)
        }
        val _tmpRarity: String? = entity.rarity
        if (_tmpRarity == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpRarity)
        }
        val _tmpSetName: String? = entity.setName
        if (_tmpSetName == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpSetName)
        }
        val _tmpSetSeries: String? = entity.setSeries
        if (_tmpSetSeries == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpSetSeries)
        }
        val _tmpTypesCsv: String? = entity.typesCsv
        if (_tmpTypesCsv == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpTypesCsv)
        }
        val _tmpSubtypesCsv: String? = entity.subtypesCsv
        if (_tmpSubtypesCsv == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpSubtypesCsv)
        }
        // Prices are bound as REAL through bindDouble. A missing price stays NULL rather than 0.0,
        // which is what lets the price queries below filter on IS NOT NULL.
        val _tmpAverageSellPrice: Double? = entity.averageSellPrice
        if (_tmpAverageSellPrice == null) {
          statement.bindNull(15)
        } else {
          statement.bindDouble(15, _tmpAverageSellPrice)
        }
        val _tmpAvg7: Double? = entity.avg7
        if (_tmpAvg7 == null) {
          statement.bindNull(16)
        } else {
          statement.bindDouble(16, _tmpAvg7)
        }
        val _tmpAvg30: Double? = entity.avg30
        if (_tmpAvg30 == null) {
          statement.bindNull(17)
        } else {
          statement.bindDouble(17, _tmpAvg30)
        }
        // addedAt is written as a plain integer. The ordering queries sort on it numerically, so a
        // larger value is listed first in the DESC queries and last in the ASC ones.
        statement.bindLong(18, entity.addedAt)
        // quantity is an Int in the entity but SQLite stores integers as 64-bit, so it is widened
        // here and narrowed back with toInt() on every read; for example, 3 is stored as 3 and
        // read back as 3.
        statement.bindLong(19, entity.quantity.toLong())
      }
    }
    // The delete adapter matches rows only by primary key. Deleting an entity whose id no longer
    // exists in the table changes nothing and raises no error.
    this.__deleteAdapterOfCollectedCardEntity = object :
        EntityDeleteOrUpdateAdapter<CollectedCardEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `collected_cards` WHERE `id` = ?"

      // Only the id is bound. A stale entity whose other fields differ from the stored row still
      // deletes that row, as long as the id matches.
      protected override fun bind(statement: SQLiteStatement, entity: CollectedCardEntity) {
        statement.bindLong(1, entity.id)
      }
    }
  }

  /**
   * Inserts or replaces one card inside a write transaction, with the first flag set to false for
   * not read-only and the second set to true for in a transaction. It returns the row id SQLite
   * ends up with. An entity passed with id 0 comes back with a newly assigned id, which the caller
   * has to copy if it keeps using the object. An entity with id 7 replaces row 7 and returns 7.
   */
  public override suspend fun insertCard(card: CollectedCardEntity): Long = performSuspending(db,
      false, true) { _connection ->
    val _result: Long = __insertAdapterOfCollectedCardEntity.insertAndReturnId(_connection, card)
    _result
  }

  /**
   * Deletes the row whose id matches the entity, inside a write transaction. The affected-row
   * count from the adapter is not returned, so callers cannot tell whether a row was actually
   * removed.
   */
  public override suspend fun deleteCard(card: CollectedCardEntity): Unit = performSuspending(db,
      false, true) { _connection ->
    __deleteAdapterOfCollectedCardEntity.handle(_connection, card)
  }

  /**
   * Returns a live list of one collection's cards, with the largest addedAt first. For example,
   * rows with addedAt 100, 300 and 200 are listed as 300, 200, 100. The result is an empty list,
   * not null, when the collection has no cards.
   */
  public override fun getCardsByCollection(collectionId: Long): Flow<List<CollectedCardEntity>> {
    // Rows with equal addedAt have no defined order among themselves, because the ORDER BY has
    // only that one key.
    val _sql: String = "SELECT * FROM collected_cards WHERE collectionId = ? ORDER BY addedAt DESC"
    // createFlow runs the block outside a transaction (false) and re-runs it whenever the tables
    // named in the array are invalidated. Any insert, delete or update on collected_cards through
    // this database therefore makes the Flow emit a freshly queried list.
    return createFlow(db, false, arrayOf("collected_cards")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The statement is prepared per emission and closed in finally, so a failure while mapping a
      // row still releases it before the error reaches the collector.
      try {
        var _argIndex: Int = 1
        // The collection id is bound to the single placeholder before any column lookup. Binding
        // has to happen before step(), because step() is what executes the query.
        _stmt.bindLong(_argIndex, collectionId)
        // Columns are looked up by name in the SELECT * result, so the mapping does not depend on
        // the physical column order of the table. If a name is missing from the result,
        // getColumnIndexOrThrow throws and the Flow fails instead of reading the wrong column.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCollectionId: Int = getColumnIndexOrThrow(_stmt, "collectionId")
        val _columnIndexOfCardId: Int = getColumnIndexOrThrow(_stmt, "cardId")
        val _columnIndexOfCardName: Int = getColumnIndexOrThrow(_stmt, "cardName")
        val _columnIndexOfCardNumber: Int = getColumnIndexOrThrow(_stmt, "cardNumber")
        val _columnIndexOfCardImageUrl: Int = getColumnIndexOrThrow(_stmt, "cardImageUrl")
        val _columnIndexOfCardImageLargeUrl: Int = getColumnIndexOrThrow(_stmt, "cardImageLargeUrl")
        val _columnIndexOfSupertype: Int = getColumnIndexOrThrow(_stmt, "supertype")
        val _columnIndexOfHp: Int = getColumnIndexOrThrow(_stmt, "hp")
        val _columnIndexOfRarity: Int = getColumnIndexOrThrow(_stmt, "rarity")
        val _columnIndexOfSetName: Int = getColumnIndexOrThrow(_stmt, "setName")
        val _columnIndexOfSetSeries: Int = getColumnIndexOrThrow(_stmt, "setSeries")
        val _columnIndexOfTypesCsv: Int = getColumnIndexOrThrow(_stmt, "typesCsv")
        val _columnIndexOfSubtypesCsv: Int = getColumnIndexOrThrow(_stmt, "subtypesCsv")
        val _columnIndexOfAverageSellPrice: Int = getColumnIndexOrThrow(_stmt, "averageSellPrice")
        val _columnIndexOfAvg7: Int = getColumnIndexOrThrow(_stmt, "avg7")
        val _columnIndexOfAvg30: Int = getColumnIndexOrThrow(_stmt, "avg30")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        // A new list is built for each emission, so a list handed to a collector is not changed by
        // later emissions.
        val _result: MutableList<CollectedCardEntity> = mutableListOf()
        // Each step() moves to the next row and returns false after the last one. An empty result
        // skips the loop and yields an empty list.
        while (_stmt.step()) {
          val _item: CollectedCardEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCollectionId: Long
          _tmpCollectionId = _stmt.getLong(_columnIndexOfCollectionId)
          val _tmpCardId: String
          // cardId, cardName and cardImageUrl are read without a null check because the entity
          // declares them non-null. A NULL stored in one of those columns would not be mapped to
          // null here.
          _tmpCardId = _stmt.getText(_columnIndexOfCardId)
          val _tmpCardName: String
          _tmpCardName = _stmt.getText(_columnIndexOfCardName)
          // Optional columns are checked with isNull first. getText is never called on a NULL
          // cell, and the entity gets a real Kotlin null.
          val _tmpCardNumber: String?
          if (_stmt.isNull(_columnIndexOfCardNumber)) {
            _tmpCardNumber = null
          } else {
            _tmpCardNumber = _stmt.getText(_columnIndexOfCardNumber)
          }
          val _tmpCardImageUrl: String
          _tmpCardImageUrl = _stmt.getText(_columnIndexOfCardImageUrl)
          val _tmpCardImageLargeUrl: String?
          if (_stmt.isNull(_columnIndexOfCardImageLargeUrl)) {
            _tmpCardImageLargeUrl = null
          } else {
            _tmpCardImageLargeUrl = _stmt.getText(_columnIndexOfCardImageLargeUrl)
          }
          val _tmpSupertype: String?
          if (_stmt.isNull(_columnIndexOfSupertype)) {
            _tmpSupertype = null
          } else {
            _tmpSupertype = _stmt.getText(_columnIndexOfSupertype)
          }
          val _tmpHp: String?
          if (_stmt.isNull(_columnIndexOfHp)) {
            _tmpHp = null
          } else {
            _tmpHp = _stmt.getText(_columnIndexOfHp)
          }
          val _tmpRarity: String?
          if (_stmt.isNull(_columnIndexOfRarity)) {
            _tmpRarity = null
          } else {
            _tmpRarity = _stmt.getText(_columnIndexOfRarity)
          }
          val _tmpSetName: String?
          if (_stmt.isNull(_columnIndexOfSetName)) {
            _tmpSetName = null
          } else {
            _tmpSetName = _stmt.getText(_columnIndexOfSetName)
          }
          val _tmpSetSeries: String?
          if (_stmt.isNull(_columnIndexOfSetSeries)) {
            _tmpSetSeries = null
          } else {
            _tmpSetSeries = _stmt.getText(_columnIndexOfSetSeries)
          }
          val _tmpTypesCsv: String?
          if (_stmt.isNull(_columnIndexOfTypesCsv)) {
            _tmpTypesCsv = null
          } else {
            _tmpTypesCsv = _stmt.getText(_columnIndexOfTypesCsv)
          }
          val _tmpSubtypesCsv: String?
          if (_stmt.isNull(_columnIndexOfSubtypesCsv)) {
            _tmpSubtypesCsv = null
          } else {
            _tmpSubtypesCsv = _stmt.getText(_columnIndexOfSubtypesCsv)
          }
          // The isNull check matters most for numbers: SQLite returns 0.0 when a NULL cell is read
          // as a double, so without the check a missing price would surface as a price of zero.
          val _tmpAverageSellPrice: Double?
          if (_stmt.isNull(_columnIndexOfAverageSellPrice)) {
            _tmpAverageSellPrice = null
          } else {
            _tmpAverageSellPrice = _stmt.getDouble(_columnIndexOfAverageSellPrice)
          }
          val _tmpAvg7: Double?
          if (_stmt.isNull(_columnIndexOfAvg7)) {
            _tmpAvg7 = null
          } else {
            _tmpAvg7 = _stmt.getDouble(_columnIndexOfAvg7)
          }
          val _tmpAvg30: Double?
          if (_stmt.isNull(_columnIndexOfAvg30)) {
            _tmpAvg30 = null
          } else {
            _tmpAvg30 = _stmt.getDouble(_columnIndexOfAvg30)
          }
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpQuantity: Int
          // quantity is read as a 64-bit value and narrowed to Int, the reverse of the widening
          // done in bind().
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          // The constructor is called positionally, so the argument order must match the order of
          // the parameters declared by CollectedCardEntity. Two adjacent String? or Double? fields
          // swapped here would still compile but fill the wrong properties.
          _item = CollectedCardEntity(_tmpId,_tmpCollectionId,_tmpCardId,_tmpCardName,_tmpCardNumber,_tmpCardImageUrl,_tmpCardImageLargeUrl,_tmpSupertype,_tmpHp,_tmpRarity,_tmpSetName,_tmpSetSeries,_tmpTypesCsv,_tmpSubtypesCsv,_tmpAverageSellPrice,_tmpAvg7,_tmpAvg30,_tmpAddedAt,_tmpQuantity)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing here, and not after the list is returned, keeps the statement from outliving
        // this emission.
        _stmt.close()
      }
    }
  }

  /**
   * Counts one collection's rows in a single read; a collection with no cards gives 0.
   */
  public override suspend fun getCardCount(collectionId: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM collected_cards WHERE collectionId = ?"
    // The flags mark this call as read-only and not in a transaction, so it does not take the
    // write path that insertCard and the other writes use.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, collectionId)
        val _result: Int
        // COUNT(*) without GROUP BY yields exactly one row even when nothing matches, so this
        // branch is the one taken in practice and the result is 0 for an empty collection.
        if (_stmt.step()) {
          val _tmp: Int
          // The count is the first and only result column, so it is read by index 0 rather than by
          // name.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          // This branch is taken only if the statement produced no row at all; it yields 0, the
          // same as a match count of zero.
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one card by collection and card id text, and returns null when no row matches. The
   * match is exact and case-sensitive under SQLite's default text comparison.
   */
  public override suspend fun getCard(collectionId: Long, cardId: String): CollectedCardEntity? {
    // The query has no ORDER BY or LIMIT. If several rows share the same collectionId and cardId,
    // only the first one stepped is mapped, and which one that is is not defined by the SQL.
    val _sql: String = "SELECT * FROM collected_cards WHERE collectionId = ? AND cardId = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The placeholders are bound left to right: 1 is the collection id as an integer and 2 is
        // the card id as text. Swapping them would compare a number against cardId and a string
        // against collectionId, which would usually match nothing.
        _stmt.bindLong(_argIndex, collectionId)
        _argIndex = 2
        _stmt.bindText(_argIndex, cardId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCollectionId: Int = getColumnIndexOrThrow(_stmt, "collectionId")
        val _columnIndexOfCardId: Int = getColumnIndexOrThrow(_stmt, "cardId")
        val _columnIndexOfCardName: Int = getColumnIndexOrThrow(_stmt, "cardName")
        val _columnIndexOfCardNumber: Int = getColumnIndexOrThrow(_stmt, "cardNumber")
        val _columnIndexOfCardImageUrl: Int = getColumnIndexOrThrow(_stmt, "cardImageUrl")
        val _columnIndexOfCardImageLargeUrl: Int = getColumnIndexOrThrow(_stmt, "cardImageLargeUrl")
        val _columnIndexOfSupertype: Int = getColumnIndexOrThrow(_stmt, "supertype")
        val _columnIndexOfHp: Int = getColumnIndexOrThrow(_stmt, "hp")
        val _columnIndexOfRarity: Int = getColumnIndexOrThrow(_stmt, "rarity")
        val _columnIndexOfSetName: Int = getColumnIndexOrThrow(_stmt, "setName")
        val _columnIndexOfSetSeries: Int = getColumnIndexOrThrow(_stmt, "setSeries")
        val _columnIndexOfTypesCsv: Int = getColumnIndexOrThrow(_stmt, "typesCsv")
        val _columnIndexOfSubtypesCsv: Int = getColumnIndexOrThrow(_stmt, "subtypesCsv")
        val _columnIndexOfAverageSellPrice: Int = getColumnIndexOrThrow(_stmt, "averageSellPrice")
        val _columnIndexOfAvg7: Int = getColumnIndexOrThrow(_stmt, "avg7")
        val _columnIndexOfAvg30: Int = getColumnIndexOrThrow(_stmt, "avg30")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        // Declared without a value so that each branch below assigns it exactly once. The compiler
        // then checks that both the found and the not-found path set it.
        val _result: CollectedCardEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCollectionId: Long
          _tmpCollectionId = _stmt.getLong(_columnIndexOfCollectionId)
          val _tmpCardId: String
          _tmpCardId = _stmt.getText(_columnIndexOfCardId)
          val _tmpCardName: String
          _tmpCardName = _stmt.getText(_columnIndexOfCardName)
          val _tmpCardNumber: String?
          if (_stmt.isNull(_columnIndexOfCardNumber)) {
            _tmpCardNumber = null
          } else {
            _tmpCardNumber = _stmt.getText(_columnIndexOfCardNumber)
          }
          val _tmpCardImageUrl: String
          _tmpCardImageUrl = _stmt.getText(_columnIndexOfCardImageUrl)
          val _tmpCardImageLargeUrl: String?
          if (_stmt.isNull(_columnIndexOfCardImageLargeUrl)) {
            _tmpCardImageLargeUrl = null
          } else {
            _tmpCardImageLargeUrl = _stmt.getText(_columnIndexOfCardImageLargeUrl)
          }
          val _tmpSupertype: String?
          if (_stmt.isNull(_columnIndexOfSupertype)) {
            _tmpSupertype = null
          } else {
            _tmpSupertype = _stmt.getText(_columnIndexOfSupertype)
          }
          val _tmpHp: String?
          if (_stmt.isNull(_columnIndexOfHp)) {
            _tmpHp = null
          } else {
            _tmpHp = _stmt.getText(_columnIndexOfHp)
          }
          val _tmpRarity: String?
          if (_stmt.isNull(_columnIndexOfRarity)) {
            _tmpRarity = null
          } else {
            _tmpRarity = _stmt.getText(_columnIndexOfRarity)
          }
          val _tmpSetName: String?
          if (_stmt.isNull(_columnIndexOfSetName)) {
            _tmpSetName = null
          } else {
            _tmpSetName = _stmt.getText(_columnIndexOfSetName)
          }
          val _tmpSetSeries: String?
          if (_stmt.isNull(_columnIndexOfSetSeries)) {
            _tmpSetSeries = null
          } else {
            _tmpSetSeries = _stmt.getText(_columnIndexOfSetSeries)
          }
          val _tmpTypesCsv: String?
          if (_stmt.isNull(_columnIndexOfTypesCsv)) {
            _tmpTypesCsv = null
          } else {
            _tmpTypesCsv = _stmt.getText(_columnIndexOfTypesCsv)
          }
          val _tmpSubtypesCsv: String?
          if (_stmt.isNull(_columnIndexOfSubtypesCsv)) {
            _tmpSubtypesCsv = null
          } else {
            _tmpSubtypesCsv = _stmt.getText(_columnIndexOfSubtypesCsv)
          }
          val _tmpAverageSellPrice: Double?
          if (_stmt.isNull(_columnIndexOfAverageSellPrice)) {
            _tmpAverageSellPrice = null
          } else {
            _tmpAverageSellPrice = _stmt.getDouble(_columnIndexOfAverageSellPrice)
          }
          val _tmpAvg7: Double?
          if (_stmt.isNull(_columnIndexOfAvg7)) {
            _tmpAvg7 = null
          } else {
            _tmpAvg7 = _stmt.getDouble(_columnIndexOfAvg7)
          }
          val _tmpAvg30: Double?
          if (_stmt.isNull(_columnIndexOfAvg30)) {
            _tmpAvg30 = null
          } else {
            _tmpAvg30 = _stmt.getDouble(_columnIndexOfAvg30)
          }
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          // The row is mapped the same way as in the list queries, field by field in constructor
          // order.
          _result = CollectedCardEntity(_tmpId,_tmpCollectionId,_tmpCardId,_tmpCardName,_tmpCardNumber,_tmpCardImageUrl,_tmpCardImageLargeUrl,_tmpSupertype,_tmpHp,_tmpRarity,_tmpSetName,_tmpSetSeries,_tmpTypesCsv,_tmpSubtypesCsv,_tmpAverageSellPrice,_tmpAvg7,_tmpAvg30,_tmpAddedAt,_tmpQuantity)
        } else {
          // No matching row means no card, reported as null and not as an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a live list of one collection's priced cards, with the most expensive first. Cards
   * whose averageSellPrice is NULL are left out entirely, not sorted to the end.
   */
  public override
      fun getCardsWithPricesByCollection(collectionId: Long): Flow<List<CollectedCardEntity>> {
    // Example: prices 2.5, NULL and 10.0 produce a list of two entries, 10.0 then 2.5. Equal
    // prices have no defined order among themselves.
    val _sql: String =
        "SELECT * FROM collected_cards WHERE collectionId = ? AND averageSellPrice IS NOT NULL ORDER BY averageSellPrice DESC"
    // Like the other Flow queries, this emits again after any change to collected_cards, including
    // changes to cards that are not priced or belong to other collections.
    return createFlow(db, false, arrayOf("collected_cards")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Only the collection id is bound; the price filter is a constant part of the SQL and
        // needs no parameter.
        _stmt.bindLong(_argIndex, collectionId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCollectionId: Int = getColumnIndexOrThrow(_stmt, "collectionId")
        val _columnIndexOfCardId: Int = getColumnIndexOrThrow(_stmt, "cardId")
        val _columnIndexOfCardName: Int = getColumnIndexOrThrow(_stmt, "cardName")
        val _columnIndexOfCardNumber: Int = getColumnIndexOrThrow(_stmt, "cardNumber")
        val _columnIndexOfCardImageUrl: Int = getColumnIndexOrThrow(_stmt, "cardImageUrl")
        val _columnIndexOfCardImageLargeUrl: Int = getColumnIndexOrThrow(_stmt, "cardImageLargeUrl")
        val _columnIndexOfSupertype: Int = getColumnIndexOrThrow(_stmt, "supertype")
        val _columnIndexOfHp: Int = getColumnIndexOrThrow(_stmt, "hp")
        val _columnIndexOfRarity: Int = getColumnIndexOrThrow(_stmt, "rarity")
        val _columnIndexOfSetName: Int = getColumnIndexOrThrow(_stmt, "setName")
        val _columnIndexOfSetSeries: Int = getColumnIndexOrThrow(_stmt, "setSeries")
        val _columnIndexOfTypesCsv: Int = getColumnIndexOrThrow(_stmt, "typesCsv")
        val _columnIndexOfSubtypesCsv: Int = getColumnIndexOrThrow(_stmt, "subtypesCsv")
        val _columnIndexOfAverageSellPrice: Int = getColumnIndexOrThrow(_stmt, "averageSellPrice")
        val _columnIndexOfAvg7: Int = getColumnIndexOrThrow(_stmt, "avg7")
        val _columnIndexOfAvg30: Int = getColumnIndexOrThrow(_stmt, "avg30")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _result: MutableList<CollectedCardEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CollectedCardEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCollectionId: Long
          _tmpCollectionId = _stmt.getLong(_columnIndexOfCollectionId)
          val _tmpCardId: String
          _tmpCardId = _stmt.getText(_columnIndexOfCardId)
          val _tmpCardName: String
          _tmpCardName = _stmt.getText(_columnIndexOfCardName)
          val _tmpCardNumber: String?
          if (_stmt.isNull(_columnIndexOfCardNumber)) {
            _tmpCardNumber = null
          } else {
            _tmpCardNumber = _stmt.getText(_columnIndexOfCardNumber)
          }
          val _tmpCardImageUrl: String
          _tmpCardImageUrl = _stmt.getText(_columnIndexOfCardImageUrl)
          val _tmpCardImageLargeUrl: String?
          if (_stmt.isNull(_columnIndexOfCardImageLargeUrl)) {
            _tmpCardImageLargeUrl = null
          } else {
            _tmpCardImageLargeUrl = _stmt.getText(_columnIndexOfCardImageLargeUrl)
          }
          val _tmpSupertype: String?
          if (_stmt.isNull(_columnIndexOfSupertype)) {
            _tmpSupertype = null
          } else {
            _tmpSupertype = _stmt.getText(_columnIndexOfSupertype)
          }
          val _tmpHp: String?
          if (_stmt.isNull(_columnIndexOfHp)) {
            _tmpHp = null
          } else {
            _tmpHp = _stmt.getText(_columnIndexOfHp)
          }
          val _tmpRarity: String?
          if (_stmt.isNull(_columnIndexOfRarity)) {
            _tmpRarity = null
          } else {
            _tmpRarity = _stmt.getText(_columnIndexOfRarity)
          }
          val _tmpSetName: String?
          if (_stmt.isNull(_columnIndexOfSetName)) {
            _tmpSetName = null
          } else {
            _tmpSetName = _stmt.getText(_columnIndexOfSetName)
          }
          val _tmpSetSeries: String?
          if (_stmt.isNull(_columnIndexOfSetSeries)) {
            _tmpSetSeries = null
          } else {
            _tmpSetSeries = _stmt.getText(_columnIndexOfSetSeries)
          }
          val _tmpTypesCsv: String?
          if (_stmt.isNull(_columnIndexOfTypesCsv)) {
            _tmpTypesCsv = null
          } else {
            _tmpTypesCsv = _stmt.getText(_columnIndexOfTypesCsv)
          }
          val _tmpSubtypesCsv: String?
          if (_stmt.isNull(_columnIndexOfSubtypesCsv)) {
            _tmpSubtypesCsv = null
          } else {
            _tmpSubtypesCsv = _stmt.getText(_columnIndexOfSubtypesCsv)
          }
          // The WHERE clause already excludes NULL prices, so in this query the null branch is not
          // reached for averageSellPrice. The avg7 and avg30 values can still be null.
          val _tmpAverageSellPrice: Double?
          if (_stmt.isNull(_columnIndexOfAverageSellPrice)) {
            _tmpAverageSellPrice = null
          } else {
            _tmpAverageSellPrice = _stmt.getDouble(_columnIndexOfAverageSellPrice)
          }
          val _tmpAvg7: Double?
          if (_stmt.isNull(_columnIndexOfAvg7)) {
            _tmpAvg7 = null
          } else {
            _tmpAvg7 = _stmt.getDouble(_columnIndexOfAvg7)
          }
          val _tmpAvg30: Double?
          if (_stmt.isNull(_columnIndexOfAvg30)) {
            _tmpAvg30 = null
          } else {
            _tmpAvg30 = _stmt.getDouble(_columnIndexOfAvg30)
          }
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          _item = CollectedCardEntity(_tmpId,_tmpCollectionId,_tmpCardId,_tmpCardName,_tmpCardNumber,_tmpCardImageUrl,_tmpCardImageLargeUrl,_tmpSupertype,_tmpHp,_tmpRarity,_tmpSetName,_tmpSetSeries,_tmpTypesCsv,_tmpSubtypesCsv,_tmpAverageSellPrice,_tmpAvg7,_tmpAvg30,_tmpAddedAt,_tmpQuantity)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same price filter and ordering as the per-collection variant, but across every collection, so
   * cards from different collections are interleaved purely by price.
   */
  public override fun getAllCardsWithPrices(): Flow<List<CollectedCardEntity>> {
    val _sql: String =
        "SELECT * FROM collected_cards WHERE averageSellPrice IS NOT NULL ORDER BY averageSellPrice DESC"
    // The single table name in the array is what ties re-emission to writes; a query over more
    // tables would need each of them listed here to stay current.
    return createFlow(db, false, arrayOf("collected_cards")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // No binding step here: the SQL has no placeholder, so the column lookups run directly on
        // the prepared statement.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCollectionId: Int = getColumnIndexOrThrow(_stmt, "collectionId")
        val _columnIndexOfCardId: Int = getColumnIndexOrThrow(_stmt, "cardId")
        val _columnIndexOfCardName: Int = getColumnIndexOrThrow(_stmt, "cardName")
        val _columnIndexOfCardNumber: Int = getColumnIndexOrThrow(_stmt, "cardNumber")
        val _columnIndexOfCardImageUrl: Int = getColumnIndexOrThrow(_stmt, "cardImageUrl")
        val _columnIndexOfCardImageLargeUrl: Int = getColumnIndexOrThrow(_stmt, "cardImageLargeUrl")
        val _columnIndexOfSupertype: Int = getColumnIndexOrThrow(_stmt, "supertype")
        val _columnIndexOfHp: Int = getColumnIndexOrThrow(_stmt, "hp")
        val _columnIndexOfRarity: Int = getColumnIndexOrThrow(_stmt, "rarity")
        val _columnIndexOfSetName: Int = getColumnIndexOrThrow(_stmt, "setName")
        val _columnIndexOfSetSeries: Int = getColumnIndexOrThrow(_stmt, "setSeries")
        val _columnIndexOfTypesCsv: Int = getColumnIndexOrThrow(_stmt, "typesCsv")
        val _columnIndexOfSubtypesCsv: Int = getColumnIndexOrThrow(_stmt, "subtypesCsv")
        val _columnIndexOfAverageSellPrice: Int = getColumnIndexOrThrow(_stmt, "averageSellPrice")
        val _columnIndexOfAvg7: Int = getColumnIndexOrThrow(_stmt, "avg7")
        val _columnIndexOfAvg30: Int = getColumnIndexOrThrow(_stmt, "avg30")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _result: MutableList<CollectedCardEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CollectedCardEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCollectionId: Long
          _tmpCollectionId = _stmt.getLong(_columnIndexOfCollectionId)
          val _tmpCardId: String
          _tmpCardId = _stmt.getText(_columnIndexOfCardId)
          val _tmpCardName: String
          _tmpCardName = _stmt.getText(_columnIndexOfCardName)
          val _tmpCardNumber: String?
          if (_stmt.isNull(_columnIndexOfCardNumber)) {
            _tmpCardNumber = null
          } else {
            _tmpCardNumber = _stmt.getText(_columnIndexOfCardNumber)
          }
          val _tmpCardImageUrl: String
          _tmpCardImageUrl = _stmt.getText(_columnIndexOfCardImageUrl)
          val _tmpCardImageLargeUrl: String?
          if (_stmt.isNull(_columnIndexOfCardImageLargeUrl)) {
            _tmpCardImageLargeUrl = null
          } else {
            _tmpCardImageLargeUrl = _stmt.getText(_columnIndexOfCardImageLargeUrl)
          }
          val _tmpSupertype: String?
          if (_stmt.isNull(_columnIndexOfSupertype)) {
            _tmpSupertype = null
          } else {
            _tmpSupertype = _stmt.getText(_columnIndexOfSupertype)
          }
          val _tmpHp: String?
          if (_stmt.isNull(_columnIndexOfHp)) {
            _tmpHp = null
          } else {
            _tmpHp = _stmt.getText(_columnIndexOfHp)
          }
          val _tmpRarity: String?
          if (_stmt.isNull(_columnIndexOfRarity)) {
            _tmpRarity = null
          } else {
            _tmpRarity = _stmt.getText(_columnIndexOfRarity)
          }
          val _tmpSetName: String?
          if (_stmt.isNull(_columnIndexOfSetName)) {
            _tmpSetName = null
          } else {
            _tmpSetName = _stmt.getText(_columnIndexOfSetName)
          }
          val _tmpSetSeries: String?
          if (_stmt.isNull(_columnIndexOfSetSeries)) {
            _tmpSetSeries = null
          } else {
            _tmpSetSeries = _stmt.getText(_columnIndexOfSetSeries)
          }
          val _tmpTypesCsv: String?
          if (_stmt.isNull(_columnIndexOfTypesCsv)) {
            _tmpTypesCsv = null
          } else {
            _tmpTypesCsv = _stmt.getText(_columnIndexOfTypesCsv)
          }
          val _tmpSubtypesCsv: String?
          if (_stmt.isNull(_columnIndexOfSubtypesCsv)) {
            _tmpSubtypesCsv = null
          } else {
            _tmpSubtypesCsv = _stmt.getText(_columnIndexOfSubtypesCsv)
          }
          val _tmpAverageSellPrice: Double?
          if (_stmt.isNull(_columnIndexOfAverageSellPrice)) {
            _tmpAverageSellPrice = null
          } else {
            _tmpAverageSellPrice = _stmt.getDouble(_columnIndexOfAverageSellPrice)
          }
          val _tmpAvg7: Double?
          if (_stmt.isNull(_columnIndexOfAvg7)) {
            _tmpAvg7 = null
          } else {
            _tmpAvg7 = _stmt.getDouble(_columnIndexOfAvg7)
          }
          val _tmpAvg30: Double?
          if (_stmt.isNull(_columnIndexOfAvg30)) {
            _tmpAvg30 = null
          } else {
            _tmpAvg30 = _stmt.getDouble(_columnIndexOfAvg30)
          }
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          _item = CollectedCardEntity(_tmpId,_tmpCollectionId,_tmpCardId,_tmpCardName,_tmpCardNumber,_tmpCardImageUrl,_tmpCardImageLargeUrl,_tmpSupertype,_tmpHp,_tmpRarity,_tmpSetName,_tmpSetSeries,_tmpTypesCsv,_tmpSubtypesCsv,_tmpAverageSellPrice,_tmpAvg7,_tmpAvg30,_tmpAddedAt,_tmpQuantity)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same SQL as getCardsByCollection, so for the same collection id both Flows emit the
   * same rows in the same order.
   */
  public override
      fun getRecentlyAddedCardsByCollection(collectionId: Long): Flow<List<CollectedCardEntity>> {
    val _sql: String = "SELECT * FROM collected_cards WHERE collectionId = ? ORDER BY addedAt DESC"
    return createFlow(db, false, arrayOf("collected_cards")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The collection id is the only parameter, so a collection that does not exist yields an
        // empty list rather than an error.
        _stmt.bindLong(_argIndex, collectionId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCollectionId: Int = getColumnIndexOrThrow(_stmt, "collectionId")
        val _columnIndexOfCardId: Int = getColumnIndexOrThrow(_stmt, "cardId")
        val _columnIndexOfCardName: Int = getColumnIndexOrThrow(_stmt, "cardName")
        val _columnIndexOfCardNumber: Int = getColumnIndexOrThrow(_stmt, "cardNumber")
        val _columnIndexOfCardImageUrl: Int = getColumnIndexOrThrow(_stmt, "cardImageUrl")
        val _columnIndexOfCardImageLargeUrl: Int = getColumnIndexOrThrow(_stmt, "cardImageLargeUrl")
        val _columnIndexOfSupertype: Int = getColumnIndexOrThrow(_stmt, "supertype")
        val _columnIndexOfHp: Int = getColumnIndexOrThrow(_stmt, "hp")
        val _columnIndexOfRarity: Int = getColumnIndexOrThrow(_stmt, "rarity")
        val _columnIndexOfSetName: Int = getColumnIndexOrThrow(_stmt, "setName")
        val _columnIndexOfSetSeries: Int = getColumnIndexOrThrow(_stmt, "setSeries")
        val _columnIndexOfTypesCsv: Int = getColumnIndexOrThrow(_stmt, "typesCsv")
        val _columnIndexOfSubtypesCsv: Int = getColumnIndexOrThrow(_stmt, "subtypesCsv")
        val _columnIndexOfAverageSellPrice: Int = getColumnIndexOrThrow(_stmt, "averageSellPrice")
        val _columnIndexOfAvg7: Int = getColumnIndexOrThrow(_stmt, "avg7")
        val _columnIndexOfAvg30: Int = getColumnIndexOrThrow(_stmt, "avg30")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _result: MutableList<CollectedCardEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CollectedCardEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCollectionId: Long
          _tmpCollectionId = _stmt.getLong(_columnIndexOfCollectionId)
          val _tmpCardId: String
          _tmpCardId = _stmt.getText(_columnIndexOfCardId)
          val _tmpCardName: String
          _tmpCardName = _stmt.getText(_columnIndexOfCardName)
          val _tmpCardNumber: String?
          if (_stmt.isNull(_columnIndexOfCardNumber)) {
            _tmpCardNumber = null
          } else {
            _tmpCardNumber = _stmt.getText(_columnIndexOfCardNumber)
          }
          val _tmpCardImageUrl: String
          _tmpCardImageUrl = _stmt.getText(_columnIndexOfCardImageUrl)
          val _tmpCardImageLargeUrl: String?
          if (_stmt.isNull(_columnIndexOfCardImageLargeUrl)) {
            _tmpCardImageLargeUrl = null
          } else {
            _tmpCardImageLargeUrl = _stmt.getText(_columnIndexOfCardImageLargeUrl)
          }
          val _tmpSupertype: String?
          if (_stmt.isNull(_columnIndexOfSupertype)) {
            _tmpSupertype = null
          } else {
            _tmpSupertype = _stmt.getText(_columnIndexOfSupertype)
          }
          val _tmpHp: String?
          if (_stmt.isNull(_columnIndexOfHp)) {
            _tmpHp = null
          } else {
            _tmpHp = _stmt.getText(_columnIndexOfHp)
          }
          val _tmpRarity: String?
          if (_stmt.isNull(_columnIndexOfRarity)) {
            _tmpRarity = null
          } else {
            _tmpRarity = _stmt.getText(_columnIndexOfRarity)
          }
          val _tmpSetName: String?
          if (_stmt.isNull(_columnIndexOfSetName)) {
            _tmpSetName = null
          } else {
            _tmpSetName = _stmt.getText(_columnIndexOfSetName)
          }
          val _tmpSetSeries: String?
          if (_stmt.isNull(_columnIndexOfSetSeries)) {
            _tmpSetSeries = null
          } else {
            _tmpSetSeries = _stmt.getText(_columnIndexOfSetSeries)
          }
          val _tmpTypesCsv: String?
          if (_stmt.isNull(_columnIndexOfTypesCsv)) {
            _tmpTypesCsv = null
          } else {
            _tmpTypesCsv = _stmt.getText(_columnIndexOfTypesCsv)
          }
          val _tmpSubtypesCsv: String?
          if (_stmt.isNull(_columnIndexOfSubtypesCsv)) {
            _tmpSubtypesCsv = null
          } else {
            _tmpSubtypesCsv = _stmt.getText(_columnIndexOfSubtypesCsv)
          }
          val _tmpAverageSellPrice: Double?
          if (_stmt.isNull(_columnIndexOfAverageSellPrice)) {
            _tmpAverageSellPrice = null
          } else {
            _tmpAverageSellPrice = _stmt.getDouble(_columnIndexOfAverageSellPrice)
          }
          val _tmpAvg7: Double?
          if (_stmt.isNull(_columnIndexOfAvg7)) {
            _tmpAvg7 = null
          } else {
            _tmpAvg7 = _stmt.getDouble(_columnIndexOfAvg7)
          }
          val _tmpAvg30: Double?
          if (_stmt.isNull(_columnIndexOfAvg30)) {
            _tmpAvg30 = null
          } else {
            _tmpAvg30 = _stmt.getDouble(_columnIndexOfAvg30)
          }
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          _item = CollectedCardEntity(_tmpId,_tmpCollectionId,_tmpCardId,_tmpCardName,_tmpCardNumber,_tmpCardImageUrl,_tmpCardImageLargeUrl,_tmpSupertype,_tmpHp,_tmpRarity,_tmpSetName,_tmpSetSeries,_tmpTypesCsv,_tmpSubtypesCsv,_tmpAverageSellPrice,_tmpAvg7,_tmpAvg30,_tmpAddedAt,_tmpQuantity)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists every card in every collection, largest addedAt first. Each re-emission reads the whole
   * table, so the cost of each update grows with the total number of stored cards.
   */
  public override fun getAllRecentlyAddedCards(): Flow<List<CollectedCardEntity>> {
    val _sql: String = "SELECT * FROM collected_cards ORDER BY addedAt DESC"
    // Not run in a transaction: the single SELECT already reads one consistent snapshot, so no
    // extra wrapping is needed.
    return createFlow(db, false, arrayOf("collected_cards")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCollectionId: Int = getColumnIndexOrThrow(_stmt, "collectionId")
        val _columnIndexOfCardId: Int = getColumnIndexOrThrow(_stmt, "cardId")
        val _columnIndexOfCardName: Int = getColumnIndexOrThrow(_stmt, "cardName")
        val _columnIndexOfCardNumber: Int = getColumnIndexOrThrow(_stmt, "cardNumber")
        val _columnIndexOfCardImageUrl: Int = getColumnIndexOrThrow(_stmt, "cardImageUrl")
        val _columnIndexOfCardImageLargeUrl: Int = getColumnIndexOrThrow(_stmt, "cardImageLargeUrl")
        val _columnIndexOfSupertype: Int = getColumnIndexOrThrow(_stmt, "supertype")
        val _columnIndexOfHp: Int = getColumnIndexOrThrow(_stmt, "hp")
        val _columnIndexOfRarity: Int = getColumnIndexOrThrow(_stmt, "rarity")
        val _columnIndexOfSetName: Int = getColumnIndexOrThrow(_stmt, "setName")
        val _columnIndexOfSetSeries: Int = getColumnIndexOrThrow(_stmt, "setSeries")
        val _columnIndexOfTypesCsv: Int = getColumnIndexOrThrow(_stmt, "typesCsv")
        val _columnIndexOfSubtypesCsv: Int = getColumnIndexOrThrow(_stmt, "subtypesCsv")
        val _columnIndexOfAverageSellPrice: Int = getColumnIndexOrThrow(_stmt, "averageSellPrice")
        val _columnIndexOfAvg7: Int = getColumnIndexOrThrow(_stmt, "avg7")
        val _columnIndexOfAvg30: Int = getColumnIndexOrThrow(_stmt, "avg30")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _result: MutableList<CollectedCardEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CollectedCardEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCollectionId: Long
          _tmpCollectionId = _stmt.getLong(_columnIndexOfCollectionId)
          val _tmpCardId: String
          _tmpCardId = _stmt.getText(_columnIndexOfCardId)
          val _tmpCardName: String
          _tmpCardName = _stmt.getText(_columnIndexOfCardName)
          val _tmpCardNumber: String?
          if (_stmt.isNull(_columnIndexOfCardNumber)) {
            _tmpCardNumber = null
          } else {
            _tmpCardNumber = _stmt.getText(_columnIndexOfCardNumber)
          }
          val _tmpCardImageUrl: String
          _tmpCardImageUrl = _stmt.getText(_columnIndexOfCardImageUrl)
          val _tmpCardImageLargeUrl: String?
          if (_stmt.isNull(_columnIndexOfCardImageLargeUrl)) {
            _tmpCardImageLargeUrl = null
          } else {
            _tmpCardImageLargeUrl = _stmt.getText(_columnIndexOfCardImageLargeUrl)
          }
          val _tmpSupertype: String?
          if (_stmt.isNull(_columnIndexOfSupertype)) {
            _tmpSupertype = null
          } else {
            _tmpSupertype = _stmt.getText(_columnIndexOfSupertype)
          }
          val _tmpHp: String?
          if (_stmt.isNull(_columnIndexOfHp)) {
            _tmpHp = null
          } else {
            _tmpHp = _stmt.getText(_columnIndexOfHp)
          }
          val _tmpRarity: String?
          if (_stmt.isNull(_columnIndexOfRarity)) {
            _tmpRarity = null
          } else {
            _tmpRarity = _stmt.getText(_columnIndexOfRarity)
          }
          val _tmpSetName: String?
          if (_stmt.isNull(_columnIndexOfSetName)) {
            _tmpSetName = null
          } else {
            _tmpSetName = _stmt.getText(_columnIndexOfSetName)
          }
          val _tmpSetSeries: String?
          if (_stmt.isNull(_columnIndexOfSetSeries)) {
            _tmpSetSeries = null
          } else {
            _tmpSetSeries = _stmt.getText(_columnIndexOfSetSeries)
          }
          val _tmpTypesCsv: String?
          if (_stmt.isNull(_columnIndexOfTypesCsv)) {
            _tmpTypesCsv = null
          } else {
            _tmpTypesCsv = _stmt.getText(_columnIndexOfTypesCsv)
          }
          val _tmpSubtypesCsv: String?
          if (_stmt.isNull(_columnIndexOfSubtypesCsv)) {
            _tmpSubtypesCsv = null
          } else {
            _tmpSubtypesCsv = _stmt.getText(_columnIndexOfSubtypesCsv)
          }
          val _tmpAverageSellPrice: Double?
          if (_stmt.isNull(_columnIndexOfAverageSellPrice)) {
            _tmpAverageSellPrice = null
          } else {
            _tmpAverageSellPrice = _stmt.getDouble(_columnIndexOfAverageSellPrice)
          }
          val _tmpAvg7: Double?
          if (_stmt.isNull(_columnIndexOfAvg7)) {
            _tmpAvg7 = null
          } else {
            _tmpAvg7 = _stmt.getDouble(_columnIndexOfAvg7)
          }
          val _tmpAvg30: Double?
          if (_stmt.isNull(_columnIndexOfAvg30)) {
            _tmpAvg30 = null
          } else {
            _tmpAvg30 = _stmt.getDouble(_columnIndexOfAvg30)
          }
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          _item = CollectedCardEntity(_tmpId,_tmpCollectionId,_tmpCardId,_tmpCardName,_tmpCardNumber,_tmpCardImageUrl,_tmpCardImageLargeUrl,_tmpSupertype,_tmpHp,_tmpRarity,_tmpSetName,_tmpSetSeries,_tmpTypesCsv,_tmpSubtypesCsv,_tmpAverageSellPrice,_tmpAvg7,_tmpAvg30,_tmpAddedAt,_tmpQuantity)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Ascending counterpart of the per-collection recency query: the smallest addedAt comes first.
   * For example, values 300, 100 and 200 come out as 100, 200, 300.
   */
  public override
      fun getCardsOrderedByAddedAt(collectionId: Long): Flow<List<CollectedCardEntity>> {
    val _sql: String = "SELECT * FROM collected_cards WHERE collectionId = ? ORDER BY addedAt ASC"
    return createFlow(db, false, arrayOf("collected_cards")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Bound exactly like the other per-collection queries; only the sort direction in the SQL
        // differs.
        _stmt.bindLong(_argIndex, collectionId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCollectionId: Int = getColumnIndexOrThrow(_stmt, "collectionId")
        val _columnIndexOfCardId: Int = getColumnIndexOrThrow(_stmt, "cardId")
        val _columnIndexOfCardName: Int = getColumnIndexOrThrow(_stmt, "cardName")
        val _columnIndexOfCardNumber: Int = getColumnIndexOrThrow(_stmt, "cardNumber")
        val _columnIndexOfCardImageUrl: Int = getColumnIndexOrThrow(_stmt, "cardImageUrl")
        val _columnIndexOfCardImageLargeUrl: Int = getColumnIndexOrThrow(_stmt, "cardImageLargeUrl")
        val _columnIndexOfSupertype: Int = getColumnIndexOrThrow(_stmt, "supertype")
        val _columnIndexOfHp: Int = getColumnIndexOrThrow(_stmt, "hp")
        val _columnIndexOfRarity: Int = getColumnIndexOrThrow(_stmt, "rarity")
        val _columnIndexOfSetName: Int = getColumnIndexOrThrow(_stmt, "setName")
        val _columnIndexOfSetSeries: Int = getColumnIndexOrThrow(_stmt, "setSeries")
        val _columnIndexOfTypesCsv: Int = getColumnIndexOrThrow(_stmt, "typesCsv")
        val _columnIndexOfSubtypesCsv: Int = getColumnIndexOrThrow(_stmt, "subtypesCsv")
        val _columnIndexOfAverageSellPrice: Int = getColumnIndexOrThrow(_stmt, "averageSellPrice")
        val _columnIndexOfAvg7: Int = getColumnIndexOrThrow(_stmt, "avg7")
        val _columnIndexOfAvg30: Int = getColumnIndexOrThrow(_stmt, "avg30")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _result: MutableList<CollectedCardEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CollectedCardEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCollectionId: Long
          _tmpCollectionId = _stmt.getLong(_columnIndexOfCollectionId)
          val _tmpCardId: String
          _tmpCardId = _stmt.getText(_columnIndexOfCardId)
          val _tmpCardName: String
          _tmpCardName = _stmt.getText(_columnIndexOfCardName)
          val _tmpCardNumber: String?
          if (_stmt.isNull(_columnIndexOfCardNumber)) {
            _tmpCardNumber = null
          } else {
            _tmpCardNumber = _stmt.getText(_columnIndexOfCardNumber)
          }
          val _tmpCardImageUrl: String
          _tmpCardImageUrl = _stmt.getText(_columnIndexOfCardImageUrl)
          val _tmpCardImageLargeUrl: String?
          if (_stmt.isNull(_columnIndexOfCardImageLargeUrl)) {
            _tmpCardImageLargeUrl = null
          } else {
            _tmpCardImageLargeUrl = _stmt.getText(_columnIndexOfCardImageLargeUrl)
          }
          val _tmpSupertype: String?
          if (_stmt.isNull(_columnIndexOfSupertype)) {
            _tmpSupertype = null
          } else {
            _tmpSupertype = _stmt.getText(_columnIndexOfSupertype)
          }
          val _tmpHp: String?
          if (_stmt.isNull(_columnIndexOfHp)) {
            _tmpHp = null
          } else {
            _tmpHp = _stmt.getText(_columnIndexOfHp)
          }
          val _tmpRarity: String?
          if (_stmt.isNull(_columnIndexOfRarity)) {
            _tmpRarity = null
          } else {
            _tmpRarity = _stmt.getText(_columnIndexOfRarity)
          }
          val _tmpSetName: String?
          if (_stmt.isNull(_columnIndexOfSetName)) {
            _tmpSetName = null
          } else {
            _tmpSetName = _stmt.getText(_columnIndexOfSetName)
          }
          val _tmpSetSeries: String?
          if (_stmt.isNull(_columnIndexOfSetSeries)) {
            _tmpSetSeries = null
          } else {
            _tmpSetSeries = _stmt.getText(_columnIndexOfSetSeries)
          }
          val _tmpTypesCsv: String?
          if (_stmt.isNull(_columnIndexOfTypesCsv)) {
            _tmpTypesCsv = null
          } else {
            _tmpTypesCsv = _stmt.getText(_columnIndexOfTypesCsv)
          }
          val _tmpSubtypesCsv: String?
          if (_stmt.isNull(_columnIndexOfSubtypesCsv)) {
            _tmpSubtypesCsv = null
          } else {
            _tmpSubtypesCsv = _stmt.getText(_columnIndexOfSubtypesCsv)
          }
          val _tmpAverageSellPrice: Double?
          if (_stmt.isNull(_columnIndexOfAverageSellPrice)) {
            _tmpAverageSellPrice = null
          } else {
            _tmpAverageSellPrice = _stmt.getDouble(_columnIndexOfAverageSellPrice)
          }
          val _tmpAvg7: Double?
          if (_stmt.isNull(_columnIndexOfAvg7)) {
            _tmpAvg7 = null
          } else {
            _tmpAvg7 = _stmt.getDouble(_columnIndexOfAvg7)
          }
          val _tmpAvg30: Double?
          if (_stmt.isNull(_columnIndexOfAvg30)) {
            _tmpAvg30 = null
          } else {
            _tmpAvg30 = _stmt.getDouble(_columnIndexOfAvg30)
          }
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          _item = CollectedCardEntity(_tmpId,_tmpCollectionId,_tmpCardId,_tmpCardName,_tmpCardNumber,_tmpCardImageUrl,_tmpCardImageLargeUrl,_tmpSupertype,_tmpHp,_tmpRarity,_tmpSetName,_tmpSetSeries,_tmpTypesCsv,_tmpSubtypesCsv,_tmpAverageSellPrice,_tmpAvg7,_tmpAvg30,_tmpAddedAt,_tmpQuantity)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists all cards from every collection, smallest addedAt first, and re-emits on any table
   * change. Ties in addedAt, including across collections, have no defined order.
   */
  public override fun getAllCardsOrderedByAddedAt(): Flow<List<CollectedCardEntity>> {
    val _sql: String = "SELECT * FROM collected_cards ORDER BY addedAt ASC"
    return createFlow(db, false, arrayOf("collected_cards")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are resolved once per emission, before the row loop, so each row only
        // reads by a precomputed index.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCollectionId: Int = getColumnIndexOrThrow(_stmt, "collectionId")
        val _columnIndexOfCardId: Int = getColumnIndexOrThrow(_stmt, "cardId")
        val _columnIndexOfCardName: Int = getColumnIndexOrThrow(_stmt, "cardName")
        val _columnIndexOfCardNumber: Int = getColumnIndexOrThrow(_stmt, "cardNumber")
        val _columnIndexOfCardImageUrl: Int = getColumnIndexOrThrow(_stmt, "cardImageUrl")
        val _columnIndexOfCardImageLargeUrl: Int = getColumnIndexOrThrow(_stmt, "cardImageLargeUrl")
        val _columnIndexOfSupertype: Int = getColumnIndexOrThrow(_stmt, "supertype")
        val _columnIndexOfHp: Int = getColumnIndexOrThrow(_stmt, "hp")
        val _columnIndexOfRarity: Int = getColumnIndexOrThrow(_stmt, "rarity")
        val _columnIndexOfSetName: Int = getColumnIndexOrThrow(_stmt, "setName")
        val _columnIndexOfSetSeries: Int = getColumnIndexOrThrow(_stmt, "setSeries")
        val _columnIndexOfTypesCsv: Int = getColumnIndexOrThrow(_stmt, "typesCsv")
        val _columnIndexOfSubtypesCsv: Int = getColumnIndexOrThrow(_stmt, "subtypesCsv")
        val _columnIndexOfAverageSellPrice: Int = getColumnIndexOrThrow(_stmt, "averageSellPrice")
        val _columnIndexOfAvg7: Int = getColumnIndexOrThrow(_stmt, "avg7")
        val _columnIndexOfAvg30: Int = getColumnIndexOrThrow(_stmt, "avg30")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _result: MutableList<CollectedCardEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CollectedCardEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCollectionId: Long
          _tmpCollectionId = _stmt.getLong(_columnIndexOfCollectionId)
          val _tmpCardId: String
          _tmpCardId = _stmt.getText(_columnIndexOfCardId)
          val _tmpCardName: String
          _tmpCardName = _stmt.getText(_columnIndexOfCardName)
          val _tmpCardNumber: String?
          if (_stmt.isNull(_columnIndexOfCardNumber)) {
            _tmpCardNumber = null
          } else {
            _tmpCardNumber = _stmt.getText(_columnIndexOfCardNumber)
          }
          val _tmpCardImageUrl: String
          _tmpCardImageUrl = _stmt.getText(_columnIndexOfCardImageUrl)
          val _tmpCardImageLargeUrl: String?
          if (_stmt.isNull(_columnIndexOfCardImageLargeUrl)) {
            _tmpCardImageLargeUrl = null
          } else {
            _tmpCardImageLargeUrl = _stmt.getText(_columnIndexOfCardImageLargeUrl)
          }
          val _tmpSupertype: String?
          if (_stmt.isNull(_columnIndexOfSupertype)) {
            _tmpSupertype = null
          } else {
            _tmpSupertype = _stmt.getText(_columnIndexOfSupertype)
          }
          val _tmpHp: String?
          if (_stmt.isNull(_columnIndexOfHp)) {
            _tmpHp = null
          } else {
            _tmpHp = _stmt.getText(_columnIndexOfHp)
          }
          val _tmpRarity: String?
          if (_stmt.isNull(_columnIndexOfRarity)) {
            _tmpRarity = null
          } else {
            _tmpRarity = _stmt.getText(_columnIndexOfRarity)
          }
          val _tmpSetName: String?
          if (_stmt.isNull(_columnIndexOfSetName)) {
            _tmpSetName = null
          } else {
            _tmpSetName = _stmt.getText(_columnIndexOfSetName)
          }
          val _tmpSetSeries: String?
          if (_stmt.isNull(_columnIndexOfSetSeries)) {
            _tmpSetSeries = null
          } else {
            _tmpSetSeries = _stmt.getText(_columnIndexOfSetSeries)
          }
          val _tmpTypesCsv: String?
          if (_stmt.isNull(_columnIndexOfTypesCsv)) {
            _tmpTypesCsv = null
          } else {
            _tmpTypesCsv = _stmt.getText(_columnIndexOfTypesCsv)
          }
          val _tmpSubtypesCsv: String?
          if (_stmt.isNull(_columnIndexOfSubtypesCsv)) {
            _tmpSubtypesCsv = null
          } else {
            _tmpSubtypesCsv = _stmt.getText(_columnIndexOfSubtypesCsv)
          }
          val _tmpAverageSellPrice: Double?
          if (_stmt.isNull(_columnIndexOfAverageSellPrice)) {
            _tmpAverageSellPrice = null
          } else {
            _tmpAverageSellPrice = _stmt.getDouble(_columnIndexOfAverageSellPrice)
          }
          val _tmpAvg7: Double?
          if (_stmt.isNull(_columnIndexOfAvg7)) {
            _tmpAvg7 = null
          } else {
            _tmpAvg7 = _stmt.getDouble(_columnIndexOfAvg7)
          }
          val _tmpAvg30: Double?
          if (_stmt.isNull(_columnIndexOfAvg30)) {
            _tmpAvg30 = null
          } else {
            _tmpAvg30 = _stmt.getDouble(_columnIndexOfAvg30)
          }
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          _item = CollectedCardEntity(_tmpId,_tmpCollectionId,_tmpCardId,_tmpCardName,_tmpCardNumber,_tmpCardImageUrl,_tmpCardImageLargeUrl,_tmpSupertype,_tmpHp,_tmpRarity,_tmpSetName,_tmpSetSeries,_tmpTypesCsv,_tmpSubtypesCsv,_tmpAverageSellPrice,_tmpAvg7,_tmpAvg30,_tmpAddedAt,_tmpQuantity)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes all cards of one collection in a single statement inside a write transaction. A
   * collection with no cards is a no-op, and rows of other collections are untouched.
   */
  public override suspend fun deleteAllCardsFromCollection(collectionId: Long): Unit =
      performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM collected_cards WHERE collectionId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, collectionId)
      // A single step() executes the DELETE; it yields no rows, so its return value carries
      // nothing and is ignored.
      _stmt.step()
    } finally {
      // The statement is closed even if the delete fails, and the transaction opened by
      // performSuspending then does not commit.
      _stmt.close()
    }
  }

  /**
   * Sets the quantity of one row. The parameter named cardId is compared against the integer id
   * column, the row key, not against the cardId text column, so callers must pass the entity's id.
   * An id that matches no row changes nothing.
   */
  public override suspend fun updateQuantity(cardId: Long, newQuantity: Int): Unit =
      performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE collected_cards SET quantity = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The order follows the SQL text: position 1 is the new quantity in the SET clause and
      // position 2 is the row id in the WHERE clause.
      _stmt.bindLong(_argIndex, newQuantity.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, cardId)
      // As with the bulk delete, one step runs the UPDATE. Because this is a write through the
      // database, the Flow queries above observe collected_cards and re-emit afterwards.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Lets the database look up which type converters this implementation depends on without
   * creating an instance.
   */
  public companion object {
    /**
     * The list is empty because every entity field maps directly to an SQLite type: Long and Int
     * to INTEGER, String to TEXT and Double to REAL, with no custom conversion.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
