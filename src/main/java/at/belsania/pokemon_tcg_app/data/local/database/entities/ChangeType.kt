/*
 * Marks whether a history entry added or removed a card's copies.
 */
package at.belsania.pokemon_tcg_app.data.local.database.entities

enum class ChangeType {
    ADD,
    REMOVE
}
