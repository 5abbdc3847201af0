/*
 * Implements the app's Room database over three tables: collections, the cards collected in each,
 * and a per-card change history, where cards and history rows belong to a collection. The open
 * delegate creates the tables, their indices and the master row holding the identity hash on a
 * fresh file, checks after migrations that each table's columns, foreign keys and indices match,
 * and turns on foreign key enforcement every time a connection opens. The invalidation tracker
 * watches the same three tables, and clearAllTables empties them. DAO implementations are built on
 * first request and shared after that, each taking this database as its argument.
 */
package at.belsania.pokemon_tcg_app.data.local.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

import at.belsania.pokemon_tcg_app.data.local.database.dao.CardHistoryDao
import at.belsania.pokemon_tcg_app.data.local.database.dao.CardHistoryDao_Impl
import at.belsania.pokemon_tcg_app.data.local.database.dao.CollectedCardDao
import at.belsania.pokemon_tcg_app.data.local.database.dao.CollectedCardDao_Impl
import at.belsania.pokemon_tcg_app.data.local.database.dao.CollectionDao
import at.belsania.pokemon_tcg_app.data.local.database.dao.CollectionDao_Impl

import kotlin.reflect.KClass

@Suppress("ShadowedVar", "UNCHECKED_CAST", "LocalVariableName")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so concurrent first calls still construct one
   * CollectionDao_Impl, and every later call returns that same instance.
   */
  private val _collectionDao: Lazy<CollectionDao> = lazy {
    CollectionDao_Impl(this)
  }

  private val _collectedCardDao: Lazy<CollectedCardDao> = lazy {
    CollectedCardDao_Impl(this)
  }

  private val _cardHistoryDao: Lazy<CardHistoryDao> = lazy {
    CardHistoryDao_Impl(this)
  }

  /**
   * Passes schema version 6 and two hash strings. The first hash must equal the value that
   * createAllTables writes into room_master_table, because the library compares the stored hash
   * against this one when the database opens.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(6,
        "df2e2dcadca51478775042aa034e5b54", "cd40fe44350b28310f2eb886139e1fff") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // cardCount is a plain NOT NULL column filled in by writers. SQLite never derives it from
        // collected_cards.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `collections` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `createdAt` INTEGER NOT NULL, `cardCount` INTEGER NOT NULL)")
        // ON DELETE CASCADE removes a collection's cards along with the collection, but only while
        // foreign keys are enabled, which onOpen does for each connection.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `collected_cards` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `collectionId` INTEGER NOT NULL, `cardId` TEXT NOT NULL, `cardName` TEXT NOT NULL, `cardNumber` TEXT, `cardImageUrl` TEXT NOT NULL, `cardImageLargeUrl` TEXT, `supertype` TEXT, `hp` TEXT, `rarity` TEXT, `setName` TEXT, `setSeries` TEXT, `typesCsv` TEXT, `subtypesCsv` TEXT, `averageSellPrice` REAL, `avg7` REAL, `avg30` REAL, `addedAt` INTEGER NOT NULL, `quantity` INTEGER NOT NULL, FOREIGN KEY(`collectionId`) REFERENCES `collections`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_collected_cards_collectionId` ON `collected_cards` (`collectionId`)")
        // The unique pair (cardId, collectionId) lets a card appear at most once per collection.
        // Inserting card "a" into collection 1 a second time breaks this index, so repeat copies
        // have to be recorded in quantity instead.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_collected_cards_cardId_collectionId` ON `collected_cards` (`cardId`, `collectionId`)")
        // History rows also cascade on collection delete, so deleting a collection erases its
        // history as well.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `card_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `collectionId` INTEGER NOT NULL, `cardId` TEXT NOT NULL, `cardName` TEXT NOT NULL, `quantityChange` INTEGER NOT NULL, `cardValue` REAL, `timestamp` INTEGER NOT NULL, `changeType` TEXT NOT NULL, FOREIGN KEY(`collectionId`) REFERENCES `collections`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_card_history_collectionId` ON `card_history` (`collectionId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_card_history_cardId` ON `card_history` (`cardId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_card_history_timestamp` ON `card_history` (`timestamp`)")
        // The master table holds a single row with id 42. INSERT OR REPLACE overwrites that row
        // instead of adding another, so exactly one stored identity hash remains.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'df2e2dcadca51478775042aa034e5b54')")
      }

      // Drops only the three entity tables and leaves room_master_table in place. The library
      // calls this when it rebuilds the schema from scratch.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `collections`")
        connection.execSQL("DROP TABLE IF EXISTS `collected_cards`")
        connection.execSQL("DROP TABLE IF EXISTS `card_history`")
      }

      // Needs no extra work after tables are created, so the body is empty.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      // Removes the library's FTS content-sync triggers before migration steps run.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // For each table in turn, this builds the expected TableInfo, reads the actual one from the
      // connection and compares the two. The first mismatch returns false with an "Expected/Found"
      // message, and later tables go unchecked. Only when all three match does it report success.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsCollections: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The Column arguments are name, SQL type, not-null flag, position in the primary key (1
        // for id, 0 for every other column) and default value (null here). Each one must agree
        // with the CREATE TABLE statement above, or validation fails.
        _columnsCollections.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsCollections.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsCollections.put("description", TableInfo.Column("description", "TEXT", false, 0,
            null, 1))
        _columnsCollections.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            1))
        _columnsCollections.put("cardCount", TableInfo.Column("cardCount", "INTEGER", true, 0, null,
            1))
        // collections has no foreign keys and no indices, so both expected sets are empty.
        val _foreignKeysCollections: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCollections: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCollections: TableInfo = TableInfo("collections", _columnsCollections,
            _foreignKeysCollections, _indicesCollections)
        val _existingCollections: TableInfo = TableInfo.read(connection, "collections")
        // A mismatch leaves the later tables unchecked and sends both schema descriptions back in
        // the failure message.
        if (!_infoCollections.equals(_existingCollections)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |collections(at.belsania.pokemon_tcg_app.data.local.database.entities.CollectionEntity).
              | Expected:
              |$_infoCollections
              | Found:
              |$_existingCollections
              """.trimMargin())
        }
        val _columnsCollectedCards: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCollectedCards.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsCollectedCards.put("collectionId", TableInfo.Column("collectionId", "INTEGER", true,
            0, null, 1))
        _columnsCollectedCards.put("cardId", TableInfo.Column("cardId", "TEXT", true, 0, null, 1))
        _columnsCollectedCards.put("cardName", TableInfo.Column("cardName", "TEXT", true, 0, null,
            1))
        _columnsCollectedCards.put("cardNumber", TableInfo.Column("cardNumber", "TEXT", false, 0,
            null, 1))
        _columnsCollectedCards.put("cardImageUrl", TableInfo.Column("cardImageUrl", "TEXT", true, 0,
            null, 1))
        _columnsCollectedCards.put("cardImageLargeUrl", TableInfo.Column("cardImageLargeUrl",
            "TEXT", false, 0, null, 1))
        _columnsCollectedCards.put("supertype", TableInfo.Column("supertype", "TEXT", false, 0,
            null, 1))
        _columnsCollectedCards.put("hp", TableInfo.Column("hp", "TEXT", false, 0, null, 1))
        _columnsCollectedCards.put("rarity", TableInfo.Column("rarity", "TEXT", false, 0, null, 1))
        _columnsCollectedCards.put("setName", TableInfo.Column("setName", "TEXT", false, 0, null, 1))
        _columnsCollectedCards.put("setSeries", TableInfo.Column("setSeries", "TEXT", false, 0,
            null, 1))
        _columnsCollectedCards.put("typesCsv", TableInfo.Column("typesCsv", "TEXT", false, 0, null,
            1))
        _columnsCollectedCards.put("subtypesCsv", TableInfo.Column("subtypesCsv", "TEXT", false, 0,
            null, 1))
        _columnsCollectedCards.put("averageSellPrice", TableInfo.Column("averageSellPrice", "REAL",
            false, 0, null, 1))
        _columnsCollectedCards.put("avg7", TableInfo.Column("avg7", "REAL", false, 0, null, 1))
        _columnsCollectedCards.put("avg30", TableInfo.Column("avg30", "REAL", false, 0, null, 1))
        _columnsCollectedCards.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null,
            1))
        _columnsCollectedCards.put("quantity", TableInfo.Column("quantity", "INTEGER", true, 0, null,
            1))
        val _foreignKeysCollectedCards: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The arguments are referenced table, on-delete action, on-update action, local columns
        // and referenced columns. They must match the FOREIGN KEY clause in the collected_cards
        // CREATE statement.
        _foreignKeysCollectedCards.add(TableInfo.ForeignKey("collections", "CASCADE", "NO ACTION",
            listOf("collectionId"), listOf("id")))
        val _indicesCollectedCards: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCollectedCards.add(TableInfo.Index("index_collected_cards_collectionId", false,
            listOf("collectionId"), listOf("ASC")))
        // The expected index is unique over cardId then collectionId, both in ascending order,
        // which mirrors the CREATE UNIQUE INDEX statement.
        _indicesCollectedCards.add(TableInfo.Index("index_collected_cards_cardId_collectionId",
            true, listOf("cardId", "collectionId"), listOf("ASC", "ASC")))
        val _infoCollectedCards: TableInfo = TableInfo("collected_cards", _columnsCollectedCards,
            _foreignKeysCollectedCards, _indicesCollectedCards)
        val _existingCollectedCards: TableInfo = TableInfo.read(connection, "collected_cards")
        if (!_infoCollectedCards.equals(_existingCollectedCards)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |collected_cards(at.belsania.pokemon_tcg_app.data.local.database.entities.CollectedCardEntity).
              | Expected:
              |$_infoCollectedCards
              | Found:
              |$_existingCollectedCards
              """.trimMargin())
        }
        val _columnsCardHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCardHistory.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsCardHistory.put("collectionId", TableInfo.Column("collectionId", "INTEGER", true, 0,
            null, 1))
        _columnsCardHistory.put("cardId", TableInfo.Column("cardId", "TEXT", true, 0, null, 1))
        _columnsCardHistory.put("cardName", TableInfo.Column("cardName", "TEXT", true, 0, null, 1))
        _columnsCardHistory.put("quantityChange", TableInfo.Column("quantityChange", "INTEGER", true,
            0, null, 1))
        _columnsCardHistory.put("cardValue", TableInfo.Column("cardValue", "REAL", false, 0, null,
            1))
        _columnsCardHistory.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null,
            1))
        _columnsCardHistory.put("changeType", TableInfo.Column("changeType", "TEXT", true, 0, null,
            1))
        // Same cascade rule as collected_cards, pointing at collections.id.
        val _foreignKeysCardHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysCardHistory.add(TableInfo.ForeignKey("collections", "CASCADE", "NO ACTION",
            listOf("collectionId"), listOf("id")))
        // All three history indices are non-unique, so many history rows can share a collectionId,
        // cardId or timestamp.
        val _indicesCardHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCardHistory.add(TableInfo.Index("index_card_history_collectionId", false,
            listOf("collectionId"), listOf("ASC")))
        _indicesCardHistory.add(TableInfo.Index("index_card_history_cardId", false,
            listOf("cardId"), listOf("ASC")))
        _indicesCardHistory.add(TableInfo.Index("index_card_history_timestamp", false,
            listOf("timestamp"), listOf("ASC")))
        val _infoCardHistory: TableInfo = TableInfo("card_history", _columnsCardHistory,
            _foreignKeysCardHistory, _indicesCardHistory)
        val _existingCardHistory: TableInfo = TableInfo.read(connection, "card_history")
        if (!_infoCardHistory.equals(_existingCardHistory)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |card_history(at.belsania.pokemon_tcg_app.data.local.database.entities.CardHistoryEntity).
              | Expected:
              |$_infoCardHistory
              | Found:
              |$_existingCardHistory
              """.trimMargin())
        }
        // Reached only when all three tables matched. A successful result carries no message.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Registers the three tables so writes to them notify observers. Both maps are empty because the
   * schema has no FTS shadow tables and no views.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "collections",
        "collected_cards", "card_history")
  }

  /**
   * Empties all three tables. The true argument tells the clear that the schema has foreign keys,
   * since collected_cards and card_history reference collections.
   */
  public override fun clearAllTables() {
    super.performClear(true, "collections", "collected_cards", "card_history")
  }

  /**
   * Maps each DAO interface to the type converter classes its implementation reports needing. The
   * library checks these against the converters the database was built with.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out
      Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    _typeConvertersMap.put(CollectionDao::class, CollectionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CollectedCardDao::class, CollectedCardDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CardHistoryDao::class, CardHistoryDao_Impl.requiredConverters)
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so no auto-migration specs come from here.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so this class supplies no automatic migrations.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the shared lazily built instance, creating it on the first call.
   */
  public override fun collectionDao(): CollectionDao = _collectionDao.value

  public override fun collectedCardDao(): CollectedCardDao = _collectedCardDao.value

  public override fun cardHistoryDao(): CardHistoryDao = _cardHistoryDao.value
}
